package com.obdanix.UI.data;

import java.util.List;

/**
 * One page of the portal's video list, as Gson reads it: total is the number of pages and records
 * the number of matching videos.
 */
public class VideoContentData {

	/**
	 * Both counts stay Strings as sent and must be parsed before any arithmetic. A missing key
	 * gives null.
	 */
	private String total;
	private String records;
	private List<RowsEntity> rows;

	public String getTotal() {
		return total;
	}

	public String getRecords() {
		return records;
	}

	public List<RowsEntity> getRows() {
		return rows;
	}

	public static class RowsEntity {
		private String ID;
		private String PROG_NAME;
		private String GENRE;
		private String STREAM_TYPE;
		private String PLAY_URL;
		private String DOWNLOAD_LINK;
		/**
		 * Kept as sent: it may be absent, zero, negative or not a number. VideoGridAdapter shows
		 * anything but a positive number as "0 views".
		 */
		private String HITS;
		private String IMAGE_240;

		public String getID() {
			return ID;
		}

		public String getPROG_NAME() {
			return PROG_NAME;
		}

		public String getGENRE() {
			return GENRE;
		}

		public String getSTREAM_TYPE() {
			return STREAM_TYPE;
		}

		public String getPLAY_URL() {
			return PLAY_URL;
		}

		public String getDOWNLOAD_LINK() {
			return DOWNLOAD_LINK;
		}

		public String getHITS() {
			return HITS;
		}

		public String getIMAGE_240() {
			return IMAGE_240;
		}
	}
}
