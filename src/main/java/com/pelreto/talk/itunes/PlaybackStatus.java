package com.pelreto.talk.itunes;

import com.pelreto.talk.dacp.REVPlaybackEvent;

final class PlaybackStatus {
	final boolean playing;
	final int remainingMs;
	final int lengthMs;

	PlaybackStatus(REVPlaybackEvent source) {
		// Any status other than 0x02 reads as not playing.
		this.playing = source.status == 0x02;
		this.remainingMs = source.trackremainingms;
		this.lengthMs = source.tracklengthms;
	}

}
