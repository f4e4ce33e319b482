/*
 * Posts the user's contacts from one source, with the entity type E chosen by the caller. The
 * source stored by setSource decides the request path through getPathWithSource. writeExternal
 * writes the source after the base state, and readExternal reads it back in the same order. Four
 * builders produce the entity for each source kind: a list of usernames, emails or UUIDs, or a
 * token for Facebook, Google+ or Google, with an app UUID added for the last two.
 */
package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.IAction;
import co.midalor.sdk.internal.net.action.v2.enums.ContactsSource;
import co.midalor.sdk.internal.net.action.v2.me.pojo.FacebookEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.GoogleEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.GplusEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.PostContactsRequestEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.PostFacebookContactsRequestEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.PostGoogleContactsRequestEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.PostGplusContactsRequestEntity;
import co.midalor.sdk.internal.net.action.v2.pojo.App;
import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.List;

public class PostContacts<E> extends AbsNetworkAction<E> {
	private static final String PATH = "contacts";

	/**
	 * Must be set before getPath is called, because getPath dereferences it and throws
	 * NullPointerException when it is null.
	 */
	private ContactsSource mContactsSource;
	
	public PostContacts() {
		this(PATH);
	}
	
	public PostContacts(String path) {
		super(path, ActionMethod.POST, BaseResponseEntity.class);
	}
	
	/**
	 * Also passes entityClass to the base class, next to the fixed path, the POST method and the
	 * response type.
	 */
	public PostContacts(Class<?> entityClass) {
		super(PATH, ActionMethod.POST, BaseResponseEntity.class, entityClass);
	}	
	
	public void setSource(ContactsSource source) {
		this.mContactsSource = source;
	}
	
	public ContactsSource getSource() {
		return this.mContactsSource;
	}

	@Override
	public String getPath() {
		// The stored source derives the actual path from the fixed "contacts" value, so the path
		// given to the constructor is not what this returns.
		return this.mContactsSource.getPathWithSource(PATH);
	}

	/**
	 * Reads the object from a serialization stream.
	 * 
	 * @param in
	 *            the input stream.
	 * @exception ClassNotFoundException
	 *                if an error occurs.
	 * @exception IOException
	 *                if an error occurs.
	 */
	@Override
	public void readExternal(ObjectInput in) throws IOException,
			ClassNotFoundException {
		// The source is read after the base state, the same order in which writeExternal writes
		// it. Changing one side alone breaks deserialization.
		super.readExternal(in);
		this.mContactsSource = (ContactsSource) in.readObject();
	}

	/**
	 * Writes the object to a serialization stream.
	 * 
	 * @param out
	 *            the output stream.
	 * @exception IOException
	 *                if an error occurs.
	 */
	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		super.writeExternal(out);
		out.writeObject(this.mContactsSource);
	}	
	
	/**
	 * Builder of request entity.
	 */
	public static class PostContactsRequestEntityBuilder extends
			IAction.RequestEntityBuilder<PostContactsRequestEntity> {
		private static final long serialVersionUID = -1961379013031895166L;

		/**
		 * Each setter writes into pEntity, so initRequestEntityBuilder must have created it first.
		 */
		public PostContactsRequestEntityBuilder setUsers(List<String> values) {
			pEntity.setUsernames(values);
			return this;
		}

		public PostContactsRequestEntityBuilder setEmails(List<String> values) {
			pEntity.setEmails(values);
			return this;
		}

		public PostContactsRequestEntityBuilder setUUIDs(List<String> values) {
			pEntity.setUUIDS(values);
			return this;
		}

		public PostContactsRequestEntityBuilder setSources(ContactsSource value) {
			// The enum name is lowercased for the request. For example, CONTACTS becomes
			// "contacts" and GG becomes "gg".
			pEntity.setSource(value.name().toLowerCase());
			return this;
		}

		@Override
		public PostContactsRequestEntity initRequestEntityBuilder() {
			pEntity = new PostContactsRequestEntity();
			return pEntity;
		}
	}

	/**
	 * Builder of request entity for Facebook Contacts post request.
	 */
	public static class PostFacebookContactsRequestEntityBuilder extends
			IAction.RequestEntityBuilder<PostFacebookContactsRequestEntity> {
		private static final long serialVersionUID = -1961379013031895166L;

		public PostFacebookContactsRequestEntityBuilder setFacebookToken(final String value) {
			this.pEntity.getFacebookEntity().setToken(value);
			return this;
		}
		
		@Override
		public PostFacebookContactsRequestEntity initRequestEntityBuilder() {
			this.pEntity = new PostFacebookContactsRequestEntity();
			// The nested FacebookEntity is created here so that setFacebookToken can call
			// getFacebookEntity() without getting null.
			this.pEntity.setFacebookEntity(new FacebookEntity());
			return this.pEntity;
		}
	}
	
	/**
	 * Builder of request entity for Google+ contact post request.
	 */
	public static class PostGplusContactsRequestEntityBuilder extends
			IAction.RequestEntityBuilder<PostGplusContactsRequestEntity> {
		private static final long serialVersionUID = -1961379013031895166L;

		public PostGplusContactsRequestEntityBuilder setGplusToken(final String value) {
			this.pEntity.getGplusEntity().setToken(value);
			return this;
		}
		
		public PostGplusContactsRequestEntityBuilder setAppUUID(final String value) {
			this.pEntity.getApp().setUUID(value);
			return this;
		}	
		
		@Override
		public PostGplusContactsRequestEntity initRequestEntityBuilder() {
			this.pEntity = new PostGplusContactsRequestEntity();
			// Both nested objects are created here because setGplusToken and setAppUUID call
			// through them.
			this.pEntity.setGplusEntity(new GplusEntity());
			this.pEntity.setApp(new App());
			return this.pEntity;
		}
	}
	
	/**
	 * Builder of request entity for Google (not +) contact post request.
	 */
	public static class PostGoogleContactsRequestEntityBuilder extends
			IAction.RequestEntityBuilder<PostGoogleContactsRequestEntity> {
		private static final long serialVersionUID = -1961379013031895166L;

		public PostGoogleContactsRequestEntityBuilder setToken(final String value) {
			this.pEntity.getGoogleEntity().setToken(value);
			return this;
		}
		
		public PostGoogleContactsRequestEntityBuilder setAppUUID(final String value) {
			this.pEntity.getApp().setUUID(value);
			return this;
		}		

		@Override
		public PostGoogleContactsRequestEntity initRequestEntityBuilder() {
			this.pEntity = new PostGoogleContactsRequestEntity();
			// As for Google+, the Google entity and App are created up front so that setToken and
			// setAppUUID do not hit null.
			this.pEntity.setGoogleEntity(new GoogleEntity());
			this.pEntity.setApp(new App());
			return this.pEntity;
		}
	}	
}
