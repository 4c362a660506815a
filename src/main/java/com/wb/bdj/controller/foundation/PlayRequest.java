package com.wb.bdj.controller.foundation;

/**
 * What a state is asked to play: a playlist, the mark to start at, and the
 * start and end media times in nanoseconds (0 when not given).
 */
public class PlayRequest {
	private final int playlistId;
	private final int markId;
	private final long startTime;
	private final long endTime;

	public PlayRequest(int playlistId, int markId, long startTime, long endTime) {
		this.playlistId = playlistId;
		this.markId = markId;
		this.startTime = startTime;
		this.endTime = endTime;
	}

	public int getPlaylistId() {
		return playlistId;
	}

	public int getMarkId() {
		return markId;
	}

	public long getStartTime() {
		return startTime;
	}

	public long getEndTime() {
		return endTime;
	}
}
