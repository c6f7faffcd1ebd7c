/*
 * Builds one DAO per table for a single session, each on its own copy of the master's DaoConfig,
 * so identity caches are not shared between sessions. The constructor clones and scopes the
 * configs first, then builds the DAOs on them, then registers each DAO under its entity class.
 * clear empties every cache, and the getters return the same DAO instances for the whole life of
 * the session.
 */
package com.ss.android.evvidex.common.entity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * {@inheritDoc}
 *
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Kept as fields so that clear can reach each table's cache.
     */
    private final DaoConfig areaBeanDaoConfig;
    private final DaoConfig cityBeanDaoConfig;
    private final DaoConfig provinceBeanDaoConfig;
    private final DaoConfig videoUploadEntityDaoConfig;
    private final DaoConfig welcomeImgEntityDaoConfig;
    private final DaoConfig welcomeImgListEntityDaoConfig;
    private final DaoConfig welcomeImgTimingEntityDaoConfig;

    private final AreaBeanDao areaBeanDao;
    private final CityBeanDao cityBeanDao;
    private final ProvinceBeanDao provinceBeanDao;
    private final VideoUploadEntityDao videoUploadEntityDao;
    private final WelcomeImgEntityDao welcomeImgEntityDao;
    private final WelcomeImgListEntityDao welcomeImgListEntityDao;
    private final WelcomeImgTimingEntityDao welcomeImgTimingEntityDao;

    /**
     * type sets the caching: IdentityScopeType.Session keeps loaded entities by key, while
     * IdentityScopeType.None keeps none.
     */
    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning before initIdentityScope keeps this session's cache separate from those of other
        // sessions that share the master's map.
        areaBeanDaoConfig = daoConfigMap.get(AreaBeanDao.class).clone();
        areaBeanDaoConfig.initIdentityScope(type);

        cityBeanDaoConfig = daoConfigMap.get(CityBeanDao.class).clone();
        cityBeanDaoConfig.initIdentityScope(type);

        provinceBeanDaoConfig = daoConfigMap.get(ProvinceBeanDao.class).clone();
        provinceBeanDaoConfig.initIdentityScope(type);

        videoUploadEntityDaoConfig = daoConfigMap.get(VideoUploadEntityDao.class).clone();
        videoUploadEntityDaoConfig.initIdentityScope(type);

        welcomeImgEntityDaoConfig = daoConfigMap.get(WelcomeImgEntityDao.class).clone();
        welcomeImgEntityDaoConfig.initIdentityScope(type);

        welcomeImgListEntityDaoConfig = daoConfigMap.get(WelcomeImgListEntityDao.class).clone();
        welcomeImgListEntityDaoConfig.initIdentityScope(type);

        welcomeImgTimingEntityDaoConfig = daoConfigMap.get(WelcomeImgTimingEntityDao.class).clone();
        welcomeImgTimingEntityDaoConfig.initIdentityScope(type);

        // Each DAO needs its config ready, so construction comes after the cloning above; passing
        // this links the DAO back to the session.
        areaBeanDao = new AreaBeanDao(areaBeanDaoConfig, this);
        cityBeanDao = new CityBeanDao(cityBeanDaoConfig, this);
        provinceBeanDao = new ProvinceBeanDao(provinceBeanDaoConfig, this);
        videoUploadEntityDao = new VideoUploadEntityDao(videoUploadEntityDaoConfig, this);
        welcomeImgEntityDao = new WelcomeImgEntityDao(welcomeImgEntityDaoConfig, this);
        welcomeImgListEntityDao = new WelcomeImgListEntityDao(welcomeImgListEntityDaoConfig, this);
        welcomeImgTimingEntityDao = new WelcomeImgTimingEntityDao(welcomeImgTimingEntityDaoConfig, this);

        // Registering by entity class lets the base session's generic methods, such as insert or
        // load given an entity class, find the right DAO.
        registerDao(AreaBean.class, areaBeanDao);
        registerDao(CityBean.class, cityBeanDao);
        registerDao(ProvinceBean.class, provinceBeanDao);
        registerDao(VideoUploadEntity.class, videoUploadEntityDao);
        registerDao(WelcomeImgEntity.class, welcomeImgEntityDao);
        registerDao(WelcomeImgListEntity.class, welcomeImgListEntityDao);
        registerDao(WelcomeImgTimingEntity.class, welcomeImgTimingEntityDao);
    }

    public void clear() {
        // Drops the cached entities of every table; this is needed after rows change outside these
        // DAOs, for example through raw SQL, so that later loads read the database instead of
        // returning stale cached objects.
        areaBeanDaoConfig.clearIdentityScope();
        cityBeanDaoConfig.clearIdentityScope();
        provinceBeanDaoConfig.clearIdentityScope();
        videoUploadEntityDaoConfig.clearIdentityScope();
        welcomeImgEntityDaoConfig.clearIdentityScope();
        welcomeImgListEntityDaoConfig.clearIdentityScope();
        welcomeImgTimingEntityDaoConfig.clearIdentityScope();
    }

    /**
     * The DAO is fixed at construction, so repeated calls return the same instance.
     */
    public AreaBeanDao getAreaBeanDao() {
        return areaBeanDao;
    }

    public CityBeanDao getCityBeanDao() {
        return cityBeanDao;
    }

    public ProvinceBeanDao getProvinceBeanDao() {
        return provinceBeanDao;
    }

    public VideoUploadEntityDao getVideoUploadEntityDao() {
        return videoUploadEntityDao;
    }

    public WelcomeImgEntityDao getWelcomeImgEntityDao() {
        return welcomeImgEntityDao;
    }

    public WelcomeImgListEntityDao getWelcomeImgListEntityDao() {
        return welcomeImgListEntityDao;
    }

    public WelcomeImgTimingEntityDao getWelcomeImgTimingEntityDao() {
        return welcomeImgTimingEntityDao;
    }
}
