/*
 * Posts a brag message of a given type to a list of recipients. The controller fills
 * PostActivityBragEntityBuilder, and the action sends the resulting entity as a POST whose
 * response is read as BaseResponseEntity.
 */
package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.IAction;
import co.midalor.sdk.internal.net.action.v2.me.pojo.PostActivityBragEntity;
import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

import java.util.List;

/**
 * Class is responsible for posting messages to friends within the social group.
 */
public class PostActivityBrags extends AbsNetworkAction<PostActivityBragEntity> {

	private static final String PATH = "activities/brag";

	/**
	 * Posts a brag to the default activities path.
	 */
	public PostActivityBrags() {
		// Uses the "activities/brag" path through the path constructor.
		this(PATH);
	}

	/**
	 * @param path
	 *            Request path.
	 */
	public PostActivityBrags(String path) {
		super(path, ActionMethod.POST, BaseResponseEntity.class);
	}

	public static class PostActivityBragEntityBuilder extends
			IAction.RequestEntityBuilder<PostActivityBragEntity> {

		private static final long serialVersionUID = -1961379013031895166L;

		/**
		 * Setters write into pEntity, so initRequestEntityBuilder must have created it first.
		 * Calling that method again replaces the entity and drops earlier values.
		 */
		public PostActivityBragEntityBuilder setMessageType(String msgType) {
			pEntity.setMsgType(msgType);
			return this;
		}

		public PostActivityBragEntityBuilder setRecipientsList(List<String> recipientsList) {
			pEntity.setRecipients(recipientsList);
			return this;
		}

		@Override
		public PostActivityBragEntity initRequestEntityBuilder() {
			pEntity = new PostActivityBragEntity();
			return pEntity;
		}
	}

}
