/*
 * The controller base looks up these callbacks by name: a GetUsers reply goes to GetUsers, and any
 * ErrorEntity goes to Error.
 */
package co.midalor.sdk.internal.net.action.v2.users;

import co.midalor.sdk.internal.net.action.v2.me.pojo.UsersResponseEntity;
import co.midalor.sdk.internal.net.action.v2.pojo.ErrorEntity;

public interface IUsersApiResponseProcessor {

    void Error(ErrorEntity error);

    void GetUsers(UsersResponseEntity response);
}
