/*
 * Holds one greenDAO session over a database and wires two DAOs, one for ReportEvent and one for
 * FinApplet entities. The constructor must run before either getter: it copies each DAO's config
 * from the shared map, gives it an identity scope of the requested type, builds the DAO against
 * this session and registers it under its entity class. clear() empties both identity caches but
 * leaves the DAOs usable.
 */
package com.syvonix.lib.applet.db.entity;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig reportEventDaoConfig;
    private final DaoConfig finAppletDaoConfig;

    private final ReportEventDao reportEventDao;
    private final FinAppletDao finAppletDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, 
            DaoConfig> daoConfigMap) {
        super(db);

        // Cloning gives this session its own identity scope instead of sharing one with other
        // sessions built from the same map; a map with no entry for the DAO class makes get return
        // null and this line throw a NullPointerException.
        reportEventDaoConfig = daoConfigMap.get(ReportEventDao.class).clone();
        reportEventDaoConfig.initIdentityScope(type);

        finAppletDaoConfig = daoConfigMap.get(FinAppletDao.class).clone();
        finAppletDaoConfig.initIdentityScope(type);

        reportEventDao = new ReportEventDao(reportEventDaoConfig, this);
        finAppletDao = new FinAppletDao(finAppletDaoConfig, this);

        // Registering ties each entity class to its DAO in the base session, so the base class's
        // entity-level calls can find the right DAO.
        registerDao(ReportEvent.class, reportEventDao);
        registerDao(FinApplet.class, finAppletDao);
    }
    
    /**
     * Drops the cached entity instances in both scopes, so later loads read rows from the database
     * again rather than returning earlier objects.
     */
    public void clear() {
        reportEventDaoConfig.clearIdentityScope();
        finAppletDaoConfig.clearIdentityScope();
    }

    public FinAppletDao getFinAppletDao() {
        return finAppletDao;
    }

    public ReportEventDao getReportEventDao() {
        return reportEventDao;
    }

}
