package com.pelreto.talk.itunes;

import com.pelreto.talk.dacp.REVPlaybackEvent;

final class PlaybackStatus {
	final boolean playing;
	final int remainingMs;
	final int lengthMs;

	PlaybackStatus(REVPlaybackEvent source) {
		// Any status other than STATUS_PLAYING reads as not playing.
		this.playing = source.status == REVPlaybackEvent.STATUS_PLAYING;
		this.remainingMs = source.trackremainingms;
		this.lengthMs = source.tracklengthms;
	}

}
