/*
 * Holds the display and playback data of what is playing, normalized into one set of fields from a
 * main-stream cue Bundle, a channel, a playlist entry, a live event, a news audio element or a
 * podcast episode. Each source type has its own constructor that copies the source's values into
 * title, artist, album, cover URL, track URL and duration and sets the isMainStreaming and
 * isLiveEvent flags. A null source leaves the field defaults in place. A boolean constructor
 * builds an empty or loading placeholder, and the setters let callers adjust any field afterwards.
 */
package com.valdavio.replicapp.dao.model.player;

import android.os.Bundle;

import com.valdavio.replicapp.dao.model.channel.ChannelItem;
import com.valdavio.replicapp.dao.model.database.PlaylistItem;
import com.valdavio.replicapp.dao.model.liveevent.LiveEvent;
import com.valdavio.replicapp.dao.model.news.NewsRichAudioElement;
import com.valdavio.replicapp.dao.model.podcast.PodcastDetail;

import java.util.Date;

public class NowPlayingTrack {
	/**
	 * Field initializers run before every constructor body, so any field a constructor leaves
	 * untouched keeps these empty-string defaults; the news constructor, however, sets artist and
	 * album to null.
	 */
	String cueTitle = "";
	String trackAlbumName = "";
	String trackArtistName = "";
	String trackCoverUrl = "";
	String trackId = "";
	String trackUrl = "";
	int duration;
	boolean isMainStreaming;
	boolean isLiveEvent;
	boolean isLoadingTrack = false;
	/**
	 * Filled only by the live-event constructor or the setters, and null otherwise.
	 */
	Date cueTimeStart;
	Date cueTimeEnd;

	public NowPlayingTrack() {
		cueTitle = "";
		trackAlbumName = "";
		trackArtistName = "";
		trackCoverUrl = "";
		trackId = "";
		trackUrl = "";
		duration = 0;
		isMainStreaming = false;
		isLiveEvent = false;
		isLoadingTrack = false;
	}

	/**
	 * Bundle.getString returns null for a missing key, so absent entries become null rather than
	 * "". trackUrl receives a fixed marker string instead of a real URL, paired with
	 * isMainStreaming set to true.
	 */
	public NowPlayingTrack(Bundle cuePoint) {
		super();
		if (cuePoint != null) {
			cueTitle = cuePoint.getString("cue_title");
			trackArtistName = cuePoint.getString("track_artist_name");
			trackAlbumName = cuePoint.getString("track_album_name");
			trackCoverUrl = cuePoint.getString("track_cover_url");
			trackUrl = "MAIN_STREAMING_TRACK";
			duration = 0;
			isLiveEvent = false;
			isMainStreaming = true;
		}
	}

	/**
	 * true yields a placeholder with a loading title and isLoadingTrack set, while false yields an
	 * all-empty track.
	 */
	public NowPlayingTrack(boolean setDefaultState) {
		super();
		cueTitle = "";
		trackAlbumName = "";
		trackArtistName = "";
		trackCoverUrl = "";
		trackId = "";
		trackUrl = "";
		duration = 0;
		isMainStreaming = false;
		isLiveEvent = false;
		if (setDefaultState) {
			cueTitle = "Cargando estación...";
			isLoadingTrack = true;
		}
	}

	/**
	 * isMainStreaming is not assigned here, so it stays false.
	 */
	public NowPlayingTrack(ChannelItem channelItem) {
		super();
		if (channelItem != null) {
			cueTitle = channelItem.getCueTitle();
			trackArtistName = channelItem.getTrackArtistName();
			trackCoverUrl = channelItem.getCoverUrl();
			trackAlbumName = channelItem.getDescription();
			trackUrl = channelItem.getMediaUrl2();
			duration = 0;
			isLiveEvent = false;
		}
	}

	/**
	 * The playlist title becomes the album name and the subtitle becomes the cue title.
	 */
	public NowPlayingTrack(PlaylistItem playlistItem) {
		super();
		if (playlistItem != null) {
			cueTitle= playlistItem.getSubtitle();
			trackAlbumName = playlistItem.getTitle();
			trackCoverUrl = playlistItem.getImageUrl();
			trackUrl = playlistItem.getPodcastUrl();
			duration = playlistItem.getDuration();
			isLiveEvent = false;
		}
	}

	/**
	 * The only constructor that sets isLiveEvent to true and fills the cue start and end times.
	 */
	public NowPlayingTrack(LiveEvent liveEvent) {
		super();
		if (liveEvent != null) {
			cueTitle = liveEvent.getDescription();
			trackArtistName = liveEvent.getHost();
			trackAlbumName = liveEvent.getProgramComent();
			trackCoverUrl = liveEvent.getUrlImg();
			trackUrl = liveEvent.getUrlHttp();
			cueTimeStart = liveEvent.getStart();
			cueTimeEnd = liveEvent.getEnd();
			isLiveEvent = true;
			isMainStreaming = false;
		}
	}

	public NowPlayingTrack(NewsRichAudioElement richElement) {
		super();
		if (richElement != null) {
			cueTitle = richElement.getText();
			trackArtistName = null;
			trackCoverUrl = richElement.getPictureUrl();
			trackAlbumName = null;
			trackUrl = richElement.getUrl();
			// The text is parsed as a whole number, so "125" gives 125, while null, "2:05" or any
			// other unparsable text gives 0.
			if (richElement.getDuracion() != null) {
				try {
					duration = Integer.parseInt(richElement.getDuracion());
				} catch (Exception e) {
					duration = 0;
				}
			}
			else {
				duration = 0;
			}
			isLiveEvent = false;
		}
	}

	public NowPlayingTrack(PodcastDetail podcastDetail) {
		super();
		if (podcastDetail != null) {
			cueTitle = podcastDetail.getTitle();
			trackArtistName = podcastDetail.getiTunesSummary();
			// Cover and album come from the episode's podcast program, so getPodcastProgram() and
			// its iTunes item must be non-null here.
			trackCoverUrl = podcastDetail.getPodcastProgram().getiTunesItem().getImageUrl();
			trackAlbumName = podcastDetail.getPodcastProgram().getName();
			trackUrl = podcastDetail.getUrl();
			duration = Integer.valueOf(podcastDetail.getiTunesDuration());
			isLiveEvent = false;
		}
	}

	public Date getCueTimeStart() {
		return cueTimeStart;
	}
	public void setCueTimeStart(Date cueTimeStart) {
		this.cueTimeStart = cueTimeStart;
	}
	public Date getCueTimeEnd() {
		return cueTimeEnd;
	}
	public void setCueTimeEnd(Date cueTimeEnd) {
		this.cueTimeEnd = cueTimeEnd;
	}
	public String getCueTitle() {
		return cueTitle;
	}
	public void setCueTitle(String cueTitle) {
		this.cueTitle = cueTitle;
	}
	public String getTrackAlbumName() {
		return trackAlbumName;
	}
	public void setTrackAlbumName(String trackAlbumName) {
		this.trackAlbumName = trackAlbumName;
	}
	public String getTrackArtistName() {
		return trackArtistName;
	}
	public void setTrackArtistName(String trackArtistName) {
		this.trackArtistName = trackArtistName;
	}
	public String getTrackCoverUrl() {
		return trackCoverUrl;
	}
	public void setTrackCoverUrl(String trackCoverUrl) {
		this.trackCoverUrl = trackCoverUrl;
	}
	public String getTrackId() {
		return trackId;
	}
	public void setTrackId(String trackId) {
		this.trackId = trackId;
	}
	public String getTrackUrl() {
		return trackUrl;
	}
	public void setTrackUrl(String trackUrl) {
		this.trackUrl = trackUrl;
	}
	public int getDuration() {
		return duration;
	}
	public void setDuration(int duration) {
		this.duration = duration;
	}
	public boolean isMainStreaming() {
		return isMainStreaming;
	}
	public void setMainStreaming(boolean isMainStreaming) {
		this.isMainStreaming = isMainStreaming;
	}
	public boolean isLiveEvent() {
		return isLiveEvent;
	}
	public void setLiveEvent(boolean isLiveEvent) {
		this.isLiveEvent = isLiveEvent;
	}

	/**
	 * True only for the loading placeholder built by NowPlayingTrack(true), unless changed through
	 * the setter.
	 */
	public boolean isLoadingTrack() {
		return isLoadingTrack;
	}

	public void setLoadingTrack(boolean isLoadingTrack) {
		this.isLoadingTrack = isLoadingTrack;
	}

}
