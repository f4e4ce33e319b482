/*
 * Caches the application's gift types in the local DAO database and answers lookups from that
 * cache. getGiftTypes only sends a request through the API controller. The answer arrives later in
 * MyResponseProcessor, which stores the returned types and then publishes the result, or publishes
 * the error code and message. Lookups therefore see nothing new until that response has been
 * stored.
 */
package co.midalor.sdk.internal;

import co.midalor.sdk.RaveSettings;
import co.midalor.sdk.internal.dao.GiftType;
import co.midalor.sdk.internal.dao.GiftTypeDao;
import co.midalor.sdk.internal.net.action.v2.applications.ApplicationApiController;
import co.midalor.sdk.internal.net.action.v2.applications.IApplicationApiResponseProcessor;
import co.midalor.sdk.internal.net.action.v2.applications.pojo.GetGiftTypesResponseEntity;
import co.midalor.sdk.internal.net.action.v2.pojo.ErrorEntity;
import co.midalor.util.logger.RaveLog;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class RaveApplicationManager extends RaveBaseManager<IApplicationApiResponseProcessor, ApplicationApiController> {

    /**
     * Fixed operation ID published with each gift-type result.
     */
    private final static int DEF_OP_ID = -1;
    private final static String TAG = RaveApplicationManager.class
            .getSimpleName();

    public RaveApplicationManager(RaveSessionMediator sessionMediator) {
        super(sessionMediator);
    }

    /**
     * Returns every stored gift type; the list is empty until a GetGiftTypes response has been
     * saved.
     */
    public List<GiftType> getGiftsTypeList() {
        return mMediator.getDaoSession().getGiftTypeDao().loadAll();
    }

    public GiftType getGiftsTypeById(String id) {

        QueryBuilder<GiftType> queryBuilder = mMediator.getDaoSession()
                .getGiftTypeDao().queryBuilder();
        queryBuilder.where(GiftTypeDao.Properties.Uuid.eq(id));
        List<GiftType> giftTypeList = queryBuilder.build().list();

        // Only the first matching row is returned, and no match gives null rather than an
        // exception; the Key and Name lookups below follow the same rule.
        return giftTypeList.size() > 0 ? giftTypeList.get(0) : null;

    }

    public GiftType getGiftsTypeByKey(String key) {

        QueryBuilder<GiftType> queryBuilder = mMediator.getDaoSession()
                .getGiftTypeDao().queryBuilder();
        queryBuilder.where(GiftTypeDao.Properties.Key.eq(key));
        List<GiftType> giftTypeList = queryBuilder.build().list();

        return giftTypeList.size() > 0 ? giftTypeList.get(0) : null;

    }

    public GiftType getGiftsTypeByName(String name) {

        QueryBuilder<GiftType> queryBuilder = mMediator.getDaoSession()
                .getGiftTypeDao().queryBuilder();
        queryBuilder.where(GiftTypeDao.Properties.Name.eq(name));
        List<GiftType> giftTypeList = queryBuilder.build().list();

        return giftTypeList.size() > 0 ? giftTypeList.get(0) : null;

    }

    public void getGiftTypes() {
        // The application ID is read from settings at call time, and the method returns before any
        // response arrives.
        mMediator.getApiController(ApplicationApiController.class)
                .getGiftsType(RaveSettings.get("RaveApplicationID"));
    }

    @Override
    public Class<ApplicationApiController> getApiController() {
        return ApplicationApiController.class;
    }

    @Override
    public IApplicationApiResponseProcessor getResponseProcessor() {
        // A new processor is made on each call; as an inner class it writes through this manager's
        // mediator.
        return new MyResponseProcessor();
    }

    public class MyResponseProcessor implements IApplicationApiResponseProcessor {

        @Override
        public void Error(ErrorEntity error) {
            RaveLog.d(TAG, "error:" + error);
            publishError(error.getError().getCode(), error.getError().getMessage());
        }

        @Override
        public void GetGiftTypes(GetGiftTypesResponseEntity response) {
            RaveLog.d(TAG, "GetGiftsType:" + response);
            // Rows with matching keys are replaced in one transaction, and stored types missing
            // from the response are left in place.
            mMediator.getDaoSession().getGiftTypeDao()
                    .insertOrReplaceInTx(response.getData());
            publishOperationResult(DEF_OP_ID, response);
        }
    }

}
