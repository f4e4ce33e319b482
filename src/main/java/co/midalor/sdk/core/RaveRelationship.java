package co.midalor.sdk.core;

import java.util.List;

/**
 * A user the current user is related to on a list (friends, followers), with the sources the
 * relation comes from. The nested builders query such a list in the local cache.
 */
public interface RaveRelationship extends RaveUser {

	/**
	 * Fields a list can be searched by.
	 */
	public enum WHERE {
		DISPLAY_NAME,
		REAL_NAME,
		USERNAME
	}

	/**
	 * Orders a list can be sorted in.
	 */
	public enum ORDER_BY {
		DISPLAY_NAME,
		DISPLAY_NAME_DESC,
		REAL_NAME,
		REAL_NAME_DESC,
		USERNAME,
		USERNAME_DESC
	}

	public interface ListQueryBuilder<T extends RaveRelationship> {
		public SearchQueryBuilder<T> where(WHERE field);

		public ListQueryBuilder<T> offset(int offset, int limit);

		public ListQueryBuilder<T> limit(int limit);

		public ListQueryBuilder<T> orderBy(ORDER_BY orderBy);

		/**
		 * Runs the query against the cached list.
		 */
		public List<T> get();
	}

	public interface SearchQueryBuilder<T extends RaveRelationship> {
		public ListQueryBuilder<T> like(String pattern);

		public ListQueryBuilder<T> equals(String value);
	}

	public List<String> getSources();
}
