/*
 * Reads a podcast catalogue XML document into a list of PodcastProgram. parse prepares the pull
 * parser and calls readPodcasts, which checks for a PodCasts root, finds the Elementos element and
 * passes each Podcast child to readPodcast. readPodcast copies the text of each known child into
 * the matching PodcastProgram setter and hands the nested ITunes element to readItunesItem, which
 * fills an ItunesItem the same way. readPodcast and readItunesItem each stop at the end tag of the
 * element they were called on, so the caller's loop resumes at the next sibling. The stream is
 * closed when parse returns or throws.
 */
package com.valdavio.replicapp.dao.reader.asyncparsers;

import com.valdavio.replicapp.dao.model.podcast.ItunesItem;
import com.valdavio.replicapp.dao.model.podcast.PodcastProgram;
import com.valdavio.replicapp.utils.XMLUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 
 * Parser class for Podcast list.
 * 
 */
public class PodcastsParser {

	/**
	 * A null namespace makes require check only the event type and the name.
	 */
	private static final String ns = null;

	/**
	 * Tag names are compared with equals, so their case must match exactly.
	 */
	private static final String PODCASTS_TAG = "PodCasts";
	private static final String ELEMENTS_TAG = "Elementos";
	private static final String PODCAST_TAG = "Podcast";
	private static final String URL_XML_TAG = "UrlXML";
	private static final String PODCAST_ID_TAG = "IdPodcast";
	private static final String PODCAST_NAME_TAG = "NombrePodCast";
	private static final String TITLE_TAG = "Titulo";
	private static final String VALIDITY_START_TAG = "FechaVigenciaIni";
	private static final String VALIDITY_END_TAG = "FechaVigenciaFin";
	private static final String CREATION_DATE_TAG = "FechaCrea";
	private static final String SUBTITLE_TAG = "Subtitulo";
	private static final String RESUME_TAG = "Resumen";
	private static final String URL_TAG = "Url";

	// iTunes element

	private static final String ITUNES_TAG = "ITunes";
	private static final String AUTHOR_TAG = "Autor";
	private static final String EMAIL_TAG = "e-Mail";
	private static final String CATEGORY_TAG = "Categoria";
	private static final String ITUNES_ID_TAG = "Id";
	/**
	 * Has the same text as URL_TAG. Nesting decides which applies: Url directly under Podcast goes
	 * to the program, while Url inside ITunes goes to the ItunesItem.
	 */
	private static final String ITUNES_URL_TAG = "Url";
	private static final String ITUNES_URL_IMAGE_TAG = "UrlImagen";

	private static final String PROGRAM_ID_TAG = "IdPrograma";
	private static final String TYPE_TAG = "Tipo";

	private static final String AD_TAGS_TAG = "TagsPubli";

	/**
	 * 
	 * @param xml
	 * @return List of {@link PodcastProgram}
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	public ArrayList<PodcastProgram> parse(InputStream xml) throws XmlPullParserException, IOException {

		try {
			final XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			final XmlPullParser parser = factory.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			// A null encoding lets the parser detect the encoding from the stream.
			parser.setInput(xml, null);
			// Moves to the root start tag so the PodCasts check in readPodcasts applies to it.
			parser.nextTag();

			final ArrayList<PodcastProgram> podcast = readPodcasts(parser);

			return podcast;

		} finally {
			// Closes the caller's stream whether parsing succeeds or throws.
			xml.close();
		}

	}

	/**
	 * 
	 * read and parse all the podcasts tags.
	 * 
	 * @param parser
	 * @return list of {@link PodcastProgram}
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	private ArrayList<PodcastProgram> readPodcasts(XmlPullParser parser) throws XmlPullParserException, IOException {

		String tag = null;

		ArrayList<PodcastProgram> podcasts = new ArrayList<PodcastProgram>();

		// Throws XmlPullParserException unless the root is PodCasts, before any program is read.
		parser.require(XmlPullParser.START_TAG, ns, PODCASTS_TAG);

		// Scans to the end of the document, so every Elementos element found adds its programs to
		// the same list.
		while (parser.next() != XmlPullParser.END_DOCUMENT) {

			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}

			tag = parser.getName();
			if (tag == null) {
				continue;
			}

			if (tag.equals(ELEMENTS_TAG)) {

				// Stops at the first END_TAG at this depth, the end of Elementos. This relies on
				// readPodcast and XMLUtils.skip each moving past a whole child.
				while (parser.next() != XmlPullParser.END_TAG) {

					if (parser.getEventType() != XmlPullParser.START_TAG) {
						continue;
					}

					tag = parser.getName();
					if (tag == null) {
						continue;
					}

					if (tag.equals(PODCAST_TAG)) {

						// readPodcast returns null on failure, and that entry is left out.
						final PodcastProgram podcast = readPodcast(parser);
						if (podcast != null) podcasts.add(podcast);

					} else {
						XMLUtils.skip(parser);
					}

				}

			} else {
				XMLUtils.skip(parser);
			}
		}

		return podcasts;
	}

	/**
	 * Read and parse all the tags for a podcast program
	 * 
	 * @param parser
	 * @return {@link PodcastProgram}
	 */
	private PodcastProgram readPodcast(XmlPullParser parser) {

		// Created up front so each child fills its field as it arrives; fields for absent children
		// stay unset.
		PodcastProgram podcast = new PodcastProgram();

		try {

			String tag = null;

			// Ends at the Podcast end tag, leaving the parser where the Elementos loop expects it.
			while (parser.next() != XmlPullParser.END_TAG) {

				if (parser.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}

				tag = parser.getName();
				if (tag == null) {
					continue;
				}

				if (tag != null && tag.equals(URL_XML_TAG)) {

					// Each value is stored exactly as readGenericContentText returns it, with no
					// trimming or line-break removal.
					final String urlXml = XMLUtils.readGenericContentText(parser, URL_XML_TAG);
					podcast.setUrlXml(urlXml);

				} else if (tag != null && tag.equals(PODCAST_ID_TAG)) {

					final String idPodcast = XMLUtils.readGenericContentText(parser, PODCAST_ID_TAG);
					podcast.setIdPodcast(idPodcast);

				} else if (tag != null && tag.equals(PODCAST_NAME_TAG)) {

					final String nombrePodcast = XMLUtils.readGenericContentText(parser, PODCAST_NAME_TAG);
					podcast.setName(nombrePodcast);

				} else if (tag != null && tag.equals(TITLE_TAG)) {

					final String titulo = XMLUtils.readGenericContentText(parser, TITLE_TAG);
					podcast.setTitle(titulo);

				} else if (tag != null && tag.equals(VALIDITY_START_TAG)) {

					final String start = XMLUtils.readGenericContentText(parser, VALIDITY_START_TAG);
					// Validity and creation dates are kept as the element text; no date parsing
					// happens here.
					podcast.setValidityStartDate(start);

				} else if (tag != null && tag.equals(VALIDITY_END_TAG)) {

					final String end = XMLUtils.readGenericContentText(parser, VALIDITY_END_TAG);
					podcast.setValidityEndDate(end);

				} else if (tag != null && tag.equals(CREATION_DATE_TAG)) {

					final String creation = XMLUtils.readGenericContentText(parser, CREATION_DATE_TAG);
					podcast.setCreationDate(creation);

				} else if (tag != null && tag.equals(SUBTITLE_TAG)) {

					final String subtitle = XMLUtils.readGenericContentText(parser, SUBTITLE_TAG);
					podcast.setSubtitle(subtitle);

				} else if (tag != null && tag.equals(RESUME_TAG)) {

					final String resume = XMLUtils.readGenericContentText(parser, RESUME_TAG);
					podcast.setResume(resume);

				} else if (tag != null && tag.equals(URL_TAG)) {

					final String url = XMLUtils.readGenericContentText(parser, URL_TAG);
					podcast.setUrl(url);

				} else if (tag != null && tag.equals(ITUNES_TAG)) {

					// readItunesItem reads through the ITunes end tag. If it returns null after a
					// failure, that null is stored and the program is still kept.
					final ItunesItem itunesItem = readItunesItem(parser);
					podcast.setiTunesItem(itunesItem);

				} else if (tag != null && tag.equals(PROGRAM_ID_TAG)) {

					final String programId = XMLUtils.readGenericContentText(parser, PROGRAM_ID_TAG);
					podcast.setProgramId(programId);

				} else if (tag != null && tag.equals(TYPE_TAG)) {

					final String type = XMLUtils.readGenericContentText(parser, TYPE_TAG);
					podcast.setType(type);

				} else if (tag != null && tag.equals(AD_TAGS_TAG)) {

					final String adTags = XMLUtils.readGenericContentText(parser, AD_TAGS_TAG);
					podcast.setAdTags(adTags);

				} else {
					// Children not matched above, including any unknown nested elements, are
					// handed to XMLUtils.skip rather than read as program fields.
					XMLUtils.skip(parser);
				}

			}

		} catch (XmlPullParserException e) {
			// On an XML or read error the partly filled program is discarded and null is returned,
			// which readPodcasts leaves out of the list.
			podcast = null;
			if (null != e) {
				e.printStackTrace();
			}
		} catch (IOException e) {
			podcast = null;
			if (null != e) {
				e.printStackTrace();
			}
		}

		return podcast;
	}

	/**
	 * Read and parse all the iTunes items in the iTunes tag.
	 * 
	 * @param parser
	 * @return {@link ItunesItem}
	 */
	private ItunesItem readItunesItem(XmlPullParser parser) {

		// Created before reading so each known child sets its field; children that are absent
		// leave fields unset.
		ItunesItem iTunesItem = new ItunesItem();

		try {

			String tag = null;

			// Ends at the ITunes end tag so readPodcast carries on with the next child of Podcast.
			while (parser.next() != XmlPullParser.END_TAG) {

				if (parser.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}

				tag = parser.getName();
				if (tag == null) {
					continue;
				}

				// Checks run in order and the first match wins, each handing the element's text to
				// one ItunesItem setter.
				if (tag != null && tag.equals(AUTHOR_TAG)) {

					String author = XMLUtils.readGenericContentText(parser, AUTHOR_TAG);
					iTunesItem.setAuthor(author);

				} else if (tag != null && tag.equals(EMAIL_TAG)) {

					String email = XMLUtils.readGenericContentText(parser, EMAIL_TAG);
					iTunesItem.setEmail(email);

				} else if (tag != null && tag.equals(CATEGORY_TAG)) {

					String category = XMLUtils.readGenericContentText(parser, CATEGORY_TAG);
					iTunesItem.setCategory(category);

				} else if (tag != null && tag.equals(ITUNES_ID_TAG)) {

					String iTunesId = XMLUtils.readGenericContentText(parser, ITUNES_ID_TAG);
					iTunesItem.setIdentifier(iTunesId);

				} else if (tag != null && tag.equals(ITUNES_URL_TAG)) {

					String iTunesUrl = XMLUtils.readGenericContentText(parser, ITUNES_URL_TAG);
					iTunesItem.setUrl(iTunesUrl);

				} else if (tag != null && tag.equals(ITUNES_URL_IMAGE_TAG)) {

					String imageUrl = XMLUtils.readGenericContentText(parser, ITUNES_URL_IMAGE_TAG);
					iTunesItem.setImageUrl(imageUrl);

				} else {
					XMLUtils.skip(parser);
				}

			}

		} catch (XmlPullParserException e) {
			// On an XML or read error the item is discarded and null goes back to readPodcast.
			iTunesItem = null;
			if (null != e) {
				e.printStackTrace();
			}
		} catch (IOException e) {
			iTunesItem = null;
			if (null != e) {
				e.printStackTrace();
			}
		}

		return iTunesItem;
	}
}
