/*
 * Holds string helpers for comma-joined source lists and a fluent base for relationship list
 * queries. Builder calls record offset, limit, filter and order in fields, where null means unset.
 * Subclasses read these fields when get() runs.
 */
package co.midalor.sdk.internal.core;

import android.content.Context;

import co.midalor.sdk.core.RaveRelationship;
import co.midalor.sdk.core.RaveRelationship.ListQueryBuilder;
import co.midalor.sdk.core.RaveRelationship.ORDER_BY;
import co.midalor.sdk.core.RaveRelationship.SearchQueryBuilder;
import co.midalor.sdk.core.RaveRelationship.WHERE;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;

public class RaveCoreRelationshipManager extends RaveCoreSupport {

	public RaveCoreRelationshipManager(Context context) {
		super(context);
	}

	/**
	 * Joins the array's entries with commas, so ["a","b"] becomes "a,b". A null array gives an
	 * empty result.
	 */
	protected static String sourcesToString(JSONArray sourceArray) throws JSONException {
		StringBuffer buffer = new StringBuffer();
		if (sourceArray != null) {
			for(int i = 0; i < sourceArray.length(); ++i) {
				if (i > 0) {
					buffer.append(",");
				}
				buffer.append(sourceArray.getString(i));
			}
		}
		return buffer.toString();
	}
	
	/**
	 * Reverses sourcesToString. Because StringTokenizer skips empty tokens, "a,,b" yields [a, b],
	 * and null or blank input yields a new empty list.
	 */
	protected static List<String> parseSourcesFromString(String sourceString) {
		if (sourceString == null || "".equals(sourceString)) {
			return new ArrayList<String>();
		}
		
		StringTokenizer tokenizer = new StringTokenizer(sourceString,",");
		List<String> array = new ArrayList<String>();
		while(tokenizer.hasMoreTokens()) {
			array.add(tokenizer.nextToken());
		}
		return array;
	}
	
	/**
	 * An inner, non-static class, so each builder belongs to a manager instance. Each setter
	 * returns the same builder, so calls can be chained.
	 */
	abstract class BaseRelationshipQueryBuilder<T extends RaveRelationship> implements ListQueryBuilder<T> {
		protected Integer offset = null;
		protected Integer limit = null;
	
		protected WHERE whereField = null;
		protected String wherePattern = null;
		protected boolean isWhereLike = false;
	
		protected ORDER_BY orderBy = null;
		
		/**
		 * The SearchQueryBuilder returned by where() hands back this reference, which puts the
		 * chain back on the outer builder.
		 */
		protected ListQueryBuilder<T> listQueryBuilder = this;
		
		@Override
		public SearchQueryBuilder<T> where(final WHERE field) {
			// The field is only stored once like or equals is called. Calling where() alone
			// changes nothing. The isWhereLike flag tells get() which kind of match to build.
			return new SearchQueryBuilder<T>() {

				@Override
				public ListQueryBuilder<T> like(String pattern) {
					whereField = field;
					wherePattern = pattern;
					isWhereLike = true;
					return listQueryBuilder;
				}

				@Override
				public ListQueryBuilder<T> equals(String pattern) {
					whereField = field;
					wherePattern = pattern;
					isWhereLike = false;
					return listQueryBuilder;
				}	
			};
		}

		@Override
		public ListQueryBuilder<T> offset(int offset, int limit) {
			this.offset = offset;
			this.limit = limit;
			return this;
		}

		@Override
		public ListQueryBuilder<T> limit(int limit) {
			this.limit = limit;
			return this;
		}

		@Override
		public ListQueryBuilder<T> orderBy(ORDER_BY orderBy) {
			this.orderBy = orderBy;
			return this;
		}
		
		@Override abstract public List<T> get();
	}
}
