/*
 * Holds one DAO per entity table for a single session, built from the master's shared config map.
 * The constructor clones each DaoConfig, sets the requested identity scope on the clone, creates
 * the DAO over it, and registers the DAO under its entity class so generic session calls can route
 * by type. clear empties these per-session caches without touching the database, and the getters
 * expose the DAOs.
 */
package com.syvonix.finochat.model.db;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * {@inheritDoc}
 * 
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies of the master's configs; each carries this session's identity scope.
     */
    private final DaoConfig externalUserDaoConfig;
    private final DaoConfig eventExtDaoConfig;
    private final DaoConfig groupDynamicDaoConfig;
    private final DaoConfig organizationDaoConfig;
    private final DaoConfig friendDaoConfig;
    private final DaoConfig organizationUserDaoConfig;
    private final DaoConfig statisticsEventDaoConfig;
    private final DaoConfig stockDaoConfig;
    private final DaoConfig spaceFileDaoConfig;

    /**
     * Created once in the constructor and returned by the getters; all use this session's
     * database.
     */
    private final ExternalUserDao externalUserDao;
    private final EventExtDao eventExtDao;
    private final GroupDynamicDao groupDynamicDao;
    private final OrganizationDao organizationDao;
    private final FriendDao friendDao;
    private final OrganizationUserDao organizationUserDao;
    private final StatisticsEventDao statisticsEventDao;
    private final StockDao stockDao;
    private final SpaceFileDao spaceFileDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // clone keeps the scope set on the next line private to this session, because the map is
        // shared by every session the master opens.
        externalUserDaoConfig = daoConfigMap.get(ExternalUserDao.class).clone();
        // With IdentityScopeType.Session greenDAO caches loaded entities by key; with None no
        // cache is made.
        externalUserDaoConfig.initIdentityScope(type);

        eventExtDaoConfig = daoConfigMap.get(EventExtDao.class).clone();
        eventExtDaoConfig.initIdentityScope(type);

        groupDynamicDaoConfig = daoConfigMap.get(GroupDynamicDao.class).clone();
        groupDynamicDaoConfig.initIdentityScope(type);

        organizationDaoConfig = daoConfigMap.get(OrganizationDao.class).clone();
        organizationDaoConfig.initIdentityScope(type);

        friendDaoConfig = daoConfigMap.get(FriendDao.class).clone();
        friendDaoConfig.initIdentityScope(type);

        organizationUserDaoConfig = daoConfigMap.get(OrganizationUserDao.class).clone();
        organizationUserDaoConfig.initIdentityScope(type);

        statisticsEventDaoConfig = daoConfigMap.get(StatisticsEventDao.class).clone();
        statisticsEventDaoConfig.initIdentityScope(type);

        stockDaoConfig = daoConfigMap.get(StockDao.class).clone();
        stockDaoConfig.initIdentityScope(type);

        spaceFileDaoConfig = daoConfigMap.get(SpaceFileDao.class).clone();
        spaceFileDaoConfig.initIdentityScope(type);

        // AbstractDao takes its identity scope from the config when constructed, so every scope
        // must be initialized before this point.
        externalUserDao = new ExternalUserDao(externalUserDaoConfig, this);
        eventExtDao = new EventExtDao(eventExtDaoConfig, this);
        groupDynamicDao = new GroupDynamicDao(groupDynamicDaoConfig, this);
        organizationDao = new OrganizationDao(organizationDaoConfig, this);
        friendDao = new FriendDao(friendDaoConfig, this);
        organizationUserDao = new OrganizationUserDao(organizationUserDaoConfig, this);
        statisticsEventDao = new StatisticsEventDao(statisticsEventDaoConfig, this);
        stockDao = new StockDao(stockDaoConfig, this);
        spaceFileDao = new SpaceFileDao(spaceFileDaoConfig, this);

        // Lets generic session methods such as insert or load find the right DAO from an entity's
        // class.
        registerDao(ExternalUser.class, externalUserDao);
        registerDao(EventExt.class, eventExtDao);
        registerDao(GroupDynamic.class, groupDynamicDao);
        registerDao(Organization.class, organizationDao);
        registerDao(Friend.class, friendDao);
        registerDao(OrganizationUser.class, organizationUserDao);
        registerDao(StatisticsEvent.class, statisticsEventDao);
        registerDao(Stock.class, stockDao);
        registerDao(SpaceFile.class, spaceFileDao);
    }
    
    /**
     * Later loads read rows from the database again instead of returning cached objects.
     */
    public void clear() {
        externalUserDaoConfig.clearIdentityScope();
        eventExtDaoConfig.clearIdentityScope();
        groupDynamicDaoConfig.clearIdentityScope();
        organizationDaoConfig.clearIdentityScope();
        friendDaoConfig.clearIdentityScope();
        organizationUserDaoConfig.clearIdentityScope();
        statisticsEventDaoConfig.clearIdentityScope();
        stockDaoConfig.clearIdentityScope();
        spaceFileDaoConfig.clearIdentityScope();
    }

    public EventExtDao getEventExtDao() {
        return eventExtDao;
    }

    public ExternalUserDao getExternalUserDao() {
        return externalUserDao;
    }

    public FriendDao getFriendDao() {
        return friendDao;
    }

    public GroupDynamicDao getGroupDynamicDao() {
        return groupDynamicDao;
    }

    public OrganizationDao getOrganizationDao() {
        return organizationDao;
    }

    public OrganizationUserDao getOrganizationUserDao() {
        return organizationUserDao;
    }

    public SpaceFileDao getSpaceFileDao() {
        return spaceFileDao;
    }

    public StatisticsEventDao getStatisticsEventDao() {
        return statisticsEventDao;
    }

    public StockDao getStockDao() {
        return stockDao;
    }

}
