/*
 * Holds one DAO per entity type, each built from its own copy of the shared DaoConfig with an
 * identity scope of the requested type. Each DAO is registered under its entity class, so the
 * generic AbstractDaoSession methods can route by class. Only the history and document DAOs have
 * getters, and the folder and file DAOs are reached through that registration.
 */
package com.lorsavex.android.greendao;

import com.lorsavex.android.model.DocumentEntity;
import com.lorsavex.android.model.FileEntity;
import com.lorsavex.android.model.FolderEntity;
import com.lorsavex.android.model.HistoryEntity;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Master of DAO: knows all DAOs.
*/
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig folderConfig;
    private final DaoConfig historyConfig;
    private final DaoConfig fileConfig;
    private final DaoConfig documentConfig;

    private final FolderEntityDao folderEntityDao;
    private final HistoryEntityDao historyEntityDao;
    private final FileEntityDao fileEntityDao;
    private final DocumentEntityDao documentEntityDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning gives this session its own identity scope, so cached entities are not shared
        // with other sessions built from the same map. A map with no entry for one of the four DAO
        // classes fails here with a NullPointerException.
        folderConfig = daoConfigMap.get(FolderEntityDao.class).clone();
        folderConfig.initIdentityScope(type);

        historyConfig = daoConfigMap.get(HistoryEntityDao.class).clone();
        historyConfig.initIdentityScope(type);

        fileConfig = daoConfigMap.get(FileEntityDao.class).clone();
        fileConfig.initIdentityScope(type);

        documentConfig = daoConfigMap.get(DocumentEntityDao.class).clone();
        documentConfig.initIdentityScope(type);

        folderEntityDao = new FolderEntityDao(folderConfig, this);
        historyEntityDao = new HistoryEntityDao(historyConfig, this);
        fileEntityDao = new FileEntityDao(fileConfig, this);
        documentEntityDao = new DocumentEntityDao(documentConfig, this);

        registerDao(FolderEntity.class, folderEntityDao);
        registerDao(HistoryEntity.class, historyEntityDao);
        registerDao(FileEntity.class, fileEntityDao);
        registerDao(DocumentEntity.class, documentEntityDao);
    }


    public HistoryEntityDao getHistoryEntityDao() {
        return historyEntityDao;
    }

    public DocumentEntityDao getDocumentEntityDao() {
        return documentEntityDao;
    }

}
