/*
 * Holds the home page JSON as Gson fills it. Private fields whose names match the JSON keys carry
 * one list of banner entries and one of genre entries, and plain getters read them back.
 */
package com.obdanix.UI.data;

import java.util.List;

/**
 * The portal's home page: the banners and the genres, as Gson reads them.
 */
public class HomeData {

	/**
	 * Gson leaves a list null, not empty, when its key is absent from the JSON, so callers must
	 * handle null.
	 */
	private List<BannersectionEntity> bannersection;
	private List<GenresectionEntity> genresection;

	public List<BannersectionEntity> getBannersection() {
		return bannersection;
	}

	public List<GenresectionEntity> getGenresection() {
		return genresection;
	}

	public static class BannersectionEntity {
		private String ID;
		private String PROG_NAME;
		private String GENRE;
		private String PLAY_URL;
		private String DOWNLOAD_LINK;
		private String IMAGE_480;

		public String getID() {
			return ID;
		}

		public String getPROG_NAME() {
			return PROG_NAME;
		}

		public String getGENRE() {
			return GENRE;
		}

		public String getPLAY_URL() {
			return PLAY_URL;
		}

		public String getDOWNLOAD_LINK() {
			return DOWNLOAD_LINK;
		}

		public String getIMAGE_480() {
			return IMAGE_480;
		}
	}

	public static class GenresectionEntity {
		private String GENRE;
		private String GENRE_IMAGE;

		public String getGENRE() {
			return GENRE;
		}

		public String getGENRE_IMAGE() {
			return GENRE_IMAGE;
		}
	}
}
