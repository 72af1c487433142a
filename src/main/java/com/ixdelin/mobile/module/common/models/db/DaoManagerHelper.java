/*
 * Stores per-user chapter records in a database table through an IDaoSupport<ChapterEntity> and
 * mirrors the records of one product in an in-memory map. init() must run before the other
 * methods, since each of them uses the DAO. queryChapterByProductId loads and caches the map for
 * one product and user. addChapter, updateChapterRow and removeChapter write the database and also
 * patch the map when the chapter belongs to the cached product. Each read or write first checks
 * the current user through UserManager and, without one, does nothing or returns null or an empty
 * map.
 */
package com.ixdelin.mobile.module.common.models.db;

import android.text.TextUtils;

import com.ixdelin.mobile.module.common.CommonApplication;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.models.AMEvent;
import com.ixdelin.mobile.module.common.models.db.curd.QuerySupport;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public final class DaoManagerHelper {
    private IDaoSupport<ChapterEntity> mChapterSupport;
    private String currentProductId; // 当前产品ID，用于缓存数据
    public static final int TYPE_ARTICLE = 1;
    public static final int TYPE_MUSIC = 2;
    public static final int TYPE_VIDEO = 3;
    /**
     * The placeholders bind chapterId first, then userId; every call here passes its arguments in
     * that order.
     */
    private final static String WHERE_CLAUSE = "chapterId = ? and userId= ? ";
    /**
     * Maps chapterId to entity for currentProductId and mUserId; it stays null until the first
     * queryChapterByProductId call made while a user is logged in.
     */
    private HashMap<String, ChapterEntity> chapterMap;
    private String mUserId;

    /**
     * Singleton holder
     */
    private static final class Holder {
        /**
         * Built when Holder is first loaded, on the first getManager() call; JVM class
         * initialization makes that happen once, even across threads.
         */
        private static final DaoManagerHelper sInstance = new DaoManagerHelper();
    }

    private DaoManagerHelper() {
    }

    public static DaoManagerHelper getManager() {
        return Holder.sInstance;
    }

    /**
     * Acts only while the DAO is unset, so repeated calls are harmless; the factory is initialized
     * before it is asked for the ChapterEntity DAO.
     */
    public void init() {
        if (mChapterSupport == null) {
            DaoSupportFactory.getFactory().init();
            mChapterSupport = DaoSupportFactory.getFactory().getDao(ChapterEntity.class);
        }
    }

    public void addChapter(ChapterEntity chapterEntity) {
        String userId = UserManager.getInstance().getUserId(CommonApplication.getInstance().getApplicationContext());
        // An empty user id skips the whole write, so nothing is cached or stored without a user.
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        ToastUtils2.log(userId);
        // Stamps the caller's entity with the current user before caching or storing it, since
        // stored rows are matched by userId.
        chapterEntity.setUserId(userId);
        if (!TextUtils.isEmpty(currentProductId) && currentProductId.equals(chapterEntity.getProductId())) { // 如果插入的章节是同一个产品章节，则更新缓存
            chapterMap.put(chapterEntity.getChapterId(), chapterEntity);
            // Posted right after the map changes and before the database write below.
            EventBus.getDefault().post(new AMEvent.UpdateAdapter());
        }
        // Deleting any row for this chapter and user before inserting keeps a single row per pair
        // for writes made here, so addChapter acts as insert-or-replace.
        mChapterSupport.delete(WHERE_CLAUSE, chapterEntity.getChapterId(), userId);
        mChapterSupport.insert(chapterEntity);
    }

    /**
     * Removes the stored row for the current user and its entry in the in-memory chapterMap.
     */
    public void removeChapter(String chapterId) {
        if (UserManager.getInstance().isLoggedOut(CommonApplication.getInstance().getApplicationContext())) {
            return;
        }
        if (chapterMap != null) {
            chapterMap.remove(chapterId);
        }
        // Reads the user id from UserManager again rather than from mUserId, so the delete targets
        // the logged-in user, not the user the cache was built for.
        mChapterSupport.delete(WHERE_CLAUSE, chapterId, UserManager.getInstance().getUserId(CommonApplication.getInstance().getApplicationContext()));
    }

    public List<ChapterEntity> queryChapter(String chapterId) {
        // Stays null when logged out, so callers get null rather than an empty list.
        List<ChapterEntity> chapterEntities = null;
        if (!UserManager.getInstance().isLoggedOut(CommonApplication.getInstance().getApplicationContext())) {
            chapterEntities = mChapterSupport.querySupport().selection(WHERE_CLAUSE).selectionArgs(chapterId, UserManager.getInstance().getUserId(CommonApplication.getInstance().getApplicationContext())).query();
        }
        return chapterEntities;
    }

    public HashMap<String, ChapterEntity> queryChapterByProductId(String productId) {
        if (!UserManager.getInstance().isLoggedOut(CommonApplication.getInstance().getApplicationContext())) {
            String userId = UserManager.getInstance().getUserId(CommonApplication.getInstance().getApplicationContext());
            // The cached map is returned only when both product and user match; a product match
            // happens only after a previous load, which also set mUserId.
            if (productId.equals(currentProductId)) {
                if (mUserId.equals(userId)) {
                    return chapterMap;
                }
            }
            // Otherwise the cache is replaced: a different product or user discards the old map
            // and it is refilled from the rows for this product and user. If two rows share a
            // chapterId, the later one wins.
            currentProductId = productId;
            chapterMap = new HashMap<>();
            mUserId = userId;
            ToastUtils2.log("userId-->" + mUserId);
            List<ChapterEntity> chapterEntities = mChapterSupport.querySupport().selection("productId = ? and userId= ? ").selectionArgs(productId, mUserId).query();
            ToastUtils2.log("chapterEntities.size()-->" + chapterEntities.size());
            for (int i = 0; i < chapterEntities.size(); i++) {
                chapterMap.put(chapterEntities.get(i).getChapterId(), chapterEntities.get(i));
            }
            return chapterMap;
        }
        // A logged-out caller gets a fresh empty map, and the cached map and ids are left
        // untouched.
        return new HashMap<>();
    }

    public void updateChapterRow(ChapterEntity chapterEntity) {
        if (UserManager.getInstance().isLoggedOut(CommonApplication.getInstance().getApplicationContext())) {
            return;
        }
        // Patches the cache only when the entity belongs to the cached product; unlike addChapter,
        // no UpdateAdapter event is posted.
        if (!TextUtils.isEmpty(currentProductId) && chapterEntity.getProductId().equals(currentProductId)) {
            chapterMap.put(chapterEntity.getChapterId(), chapterEntity);
        }
        // The row is matched by chapterId and the current user from UserManager; the entity's own
        // userId field is not used for the match.
        mChapterSupport.update(chapterEntity, WHERE_CLAUSE, chapterEntity.getChapterId(), UserManager.getInstance().getUserId(CommonApplication.getInstance().getApplicationContext()));
    }

}
