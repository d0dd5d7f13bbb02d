/*
 * Builds the subject, plain-text message, optional HTML message, link and image URL that the app
 * shares for different kinds of content: a news element, a photo, the track now playing, a podcast
 * episode, a ranking entry, or raw strings. Each constructor reads its source object and fills the
 * fields. Localized format strings come through getResString, which needs mContext set first. Both
 * podcast paths turn an audio URL into a page URL under the podcast base URL from settings. Fields
 * not set by a constructor stay as empty strings, and the setters let callers change any field
 * afterwards.
 */
package com.valdavio.replicapp.dao.model.share;

import android.content.Context;

import com.valdavio.replicapp.R;
import com.valdavio.replicapp.dao.model.news.NewsElement;
import com.valdavio.replicapp.dao.model.picture.PhotoItem;
import com.valdavio.replicapp.dao.model.player.NowPlayingTrack;
import com.valdavio.replicapp.dao.model.podcast.PodcastDetail;
import com.valdavio.replicapp.dao.model.ranking.RankingItem;
import com.valdavio.replicapp.dao.reader.RemoteConfigDAO;
import com.valdavio.replicapp.dao.reader.SettingsDAO;

public class ShareItem {

    /**
     * Used only by getResString. Constructors assign it before any format string is read.
     */
    private Context mContext;
    private String subject = "";
    private String message = "";
    private String messageHtml = "";
    private String shareUrl = "";
    private String shareImageUrl = "";

    /**
     * Creates an item with every text field empty, to be filled through the setters.
     */
    public ShareItem(Context pContext) {
        mContext = pContext;

        subject = "";
        message = "";
        messageHtml = "";
        shareUrl = "";
        shareImageUrl = "";
    }

	public ShareItem(Context pContext, NewsElement pItem) {
		this.mContext = pContext;

        // The title becomes both message and subject. A null or empty link falls back to the app's
        // share URL resource.
        if (pItem != null) {
            message = pItem.getTitle();
            subject = message;
            shareImageUrl = pItem.getEnclosureUrl();

            if(pItem.getLink() != null && !pItem.getLink().equalsIgnoreCase("")) {
                shareUrl = pItem.getLink();
            } else {
                shareUrl = getResString(R.string.share_app_url);
            }
        }
	}

    /**
     * The photo URL serves as both image and link. The HTML message wraps the chosen text in a
     * bold link to that image: for URL U and text T it is "<br><b><a href=\"U\"
     * >T</a></b><br><br>".
     */
    public ShareItem(Context pContext, PhotoItem pItem, String pTitle) {
        if (pItem != null) {
            mContext = pContext;

            String shareUrl = pItem.getUrl();
            String title = pItem.getTitle();

            String pItemTitle = pItem.getDescription();
            // When the description begins with a newline, the photo title is shared instead.
            if (pItem.getDescription().startsWith("\n")) {
                pItemTitle = pItem.getTitle();
            }

            // Without a photo URL the link falls back to the app share URL, and shareImageUrl
            // keeps its empty default.
            if(pItem.getUrl() != null && pItem.getUrl() != null) {
                shareImageUrl = pItem.getUrl();
                this.shareUrl = pItem.getUrl();
            } else {
                this.shareUrl = getResString(R.string.share_app_url);
            }

            message = pItemTitle;

            messageHtml = "<br>" +
                    "<b><a href=\"" + shareImageUrl + "\" >" + pItemTitle + "</a></b>" +
                    "<br><br>";
        }
    }

    public ShareItem(Context pContext, NowPlayingTrack pNowPlayingTrack) {
        mContext = pContext;

        if (pNowPlayingTrack != null) {

            // Main stream and live events share a generic player message built from the cue title
            // and cover URL. No link is set on this branch, so shareUrl stays "".
            if(pNowPlayingTrack.isMainStreaming() || pNowPlayingTrack.isLiveEvent()) {
                String title = pNowPlayingTrack.getCueTitle();
                String image_url = pNowPlayingTrack.getTrackCoverUrl();

                if(title != null && !title.equalsIgnoreCase("")) {
                    message = String.format(getResString(R.string.share_player_content_generic), title, image_url);
                } else {
                    // A null or empty cue title is replaced by the application title from remote
                    // config.
                    title = RemoteConfigDAO.getInstance().getApplicationTitle();
                    message = String.format(getResString(R.string.share_player_content_generic), title, image_url);
                }

                subject = message;
                shareImageUrl = image_url;
            } else {
                // Every other track is shared as a podcast episode, formatted with its cue title
                // and album name.
                message = String.format(getResString(R.string.podcast_item_share),
                        pNowPlayingTrack.getCueTitle(),
                        pNowPlayingTrack.getTrackAlbumName()
                );
                subject = message;
                shareImageUrl = pNowPlayingTrack.getTrackCoverUrl();

                String currentShareUrl = pNowPlayingTrack.getTrackUrl();

                // With a base URL set, only the last path segment of the track URL is kept, with
                // ".mp3" removed, and appended directly to the base. For example, base "B/" and
                // track URL "x/show/ep12.mp3" give "B/ep12". Without a base URL, the raw track URL
                // is shared.
                String baseUrl = SettingsDAO.getInstance().getPodcastBaseUrl();
                if(baseUrl != null && !baseUrl.equalsIgnoreCase("")) {
                    String[] matchedPodcastStrVec = currentShareUrl.split("/");
                    // split drops trailing empty strings, so a URL made only of slashes yields an
                    // empty array. This check then skips the rewrite.
                    if (matchedPodcastStrVec.length > 0) {
                        String matchedPodcastStr = matchedPodcastStrVec[matchedPodcastStrVec.length - 1];
                        matchedPodcastStr = matchedPodcastStr.replace(".mp3", "");
                        currentShareUrl = baseUrl + matchedPodcastStr;
                    }
                }
                shareUrl = currentShareUrl;
            }
        }
    }

    /**
     * The message joins the episode title with the caller's pTitle. The image is taken only when
     * the whole program/iTunes chain is present. The link comes from the episode guid and is
     * rewritten the same way as in the track constructor.
     */
    public ShareItem(Context pContext, PodcastDetail pPodcastDetail, String pTitle) {
        mContext = pContext;

        if (pPodcastDetail != null) {
            message = String.format(getResString(R.string.podcast_item_share),
                    pPodcastDetail.getTitle(),
                    pTitle
            );

            subject = message;

            if (pPodcastDetail.getPodcastProgram() != null && pPodcastDetail.getPodcastProgram().getiTunesItem() != null && pPodcastDetail.getPodcastProgram().getiTunesItem().getImageUrl() != null) {
                shareImageUrl = pPodcastDetail.getPodcastProgram().getiTunesItem().getImageUrl();
            }

            String currentShareUrl = pPodcastDetail.getGuid();

            String baseUrl = SettingsDAO.getInstance().getPodcastBaseUrl();
            if(baseUrl != null && !baseUrl.equalsIgnoreCase("")) {
                String[] matchedPodcastStrVec = currentShareUrl.split("/");
                if (matchedPodcastStrVec.length > 0) {
                    String matchedPodcastStr = matchedPodcastStrVec[matchedPodcastStrVec.length - 1];
                    matchedPodcastStr = matchedPodcastStr.replace(".mp3", "");
                    currentShareUrl = baseUrl + matchedPodcastStr;
                }
            }
            shareUrl = currentShareUrl;

        }
    }

    /**
     * isBirthdayItem takes priority over hasPosition. Birthday entries use the cover URL as both
     * image and link. Other entries link to the entry's YouTube URL.
     */
    public ShareItem(Context pContext, RankingItem pRankingItem, boolean hasPosition, boolean isBirthdayItem) {
        mContext = pContext;

        if (pRankingItem != null) {
            String mAppName = getResString(R.string.app_name);

            if(isBirthdayItem) {
                message = String.format(getResString(R.string.share_hitlist_birthdaysong),
                        pRankingItem.getCue_title(),
                        pRankingItem.getTrack_artist_name());

                subject = message;
                shareImageUrl = pRankingItem.getCover_url();
                shareUrl = pRankingItem.getCover_url();

            } else {
                if (hasPosition) {
                    // The argument order (artist, position, app name, title) must match the
                    // placeholders in share_song_top_chart. The no-ranking variant drops the
                    // position.
                    message = String.format(getResString(R.string.share_song_top_chart),
                            pRankingItem.getTrack_artist_name(),
                            pRankingItem.getPos(),
                            mAppName,
                            pRankingItem.getCue_title());
                } else {
                    message = String.format(getResString(R.string.share_song_top_chart_no_ranking),
                            pRankingItem.getTrack_artist_name(),
                            mAppName,
                            pRankingItem.getCue_title());
                }
                subject = message;
                shareImageUrl = pRankingItem.getCover_url();
                shareUrl = pRankingItem.getYoutube_url();
            }
        }
    }

    /**
     * Stores the given values exactly as passed, including nulls. messageHtml keeps its empty
     * default.
     */
    public ShareItem(Context pContext, String pMessage, String pSubject, String pShareUrl, String pShareImageUrl) {
        mContext = pContext;

        message = pMessage;
        subject = pSubject;
        shareUrl = pShareUrl;
        shareImageUrl = pShareImageUrl;
    }

    /**
     * Requires mContext to be non-null, so constructors must assign it before formatting.
     */
    private String getResString(int pResId) {
        return mContext.getResources().getString(pResId);
    }

    //-------------------------------------------------------------------------
    //GET/SET METHODS
    public String getSubject() {
        return subject;
    }

    public void setSubject(String pSubject) {
        this.subject = pSubject;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String pMessage) {
        this.message = pMessage;
    }

    public String getMessageHtml() { return messageHtml; }

    public void setMessageHtml(String pMessage) {
        this.messageHtml = pMessage;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String pShareUrl) {
        this.shareUrl = pShareUrl;
    }

    public String getShareImageUrl() {
        return shareImageUrl;
    }

    public void setShareImageUrl(String pShareImageUrl) {
        this.shareImageUrl = pShareImageUrl;
    }
}
