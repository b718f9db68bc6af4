package com.obdanix.UI.data;

/**
 * The portal's details of one video, under the field a, as Gson reads them.
 */
public class VideoDetailsData {

	/**
	 * Null when the response has no a. The counts inside are Strings that the screen shows as they
	 * are.
	 */
	public Details a;

	public static class Details {
		private String FILE_SIZE;
		private String HITS;
		private String GENRE;
		private String LIKES;
		private String DISLIKES;

		public String getFILE_SIZE() {
			return FILE_SIZE;
		}

		public String getHITS() {
			return HITS;
		}

		public String getGENRE() {
			return GENRE;
		}

		public String getLIKES() {
			return LIKES;
		}

		public String getDISLIKES() {
			return DISLIKES;
		}
	}
}
