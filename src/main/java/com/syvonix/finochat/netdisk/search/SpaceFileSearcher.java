/*
 * Searches locally stored net-disk files and lists the tags found in private space.
 * searchFilesAsync defers queryFiles into a Single. queryFiles builds a greenDAO query from
 * whichever filters are non-null, sorts newest first, drops rows that fail the TagMatchFilter
 * check and converts the remaining database rows into space-file models. The DAO is obtained
 * lazily through DaoProvider on first use and then shared by every query in this instance.
 * getFileTypes returns type keys with localized labels and does not touch the database.
 */
package com.syvonix.finochat.netdisk.search;

import android.content.Context;

import com.syvonix.finochat.components.utils.ReactiveXKt;
import com.syvonix.finochat.model.db.SpaceFile;
import com.syvonix.finochat.model.db.SpaceFileDao;
import com.syvonix.finochat.model.space.NetDiskKt;
import com.syvonix.finochat.netdisk.R;
import com.syvonix.finochat.netdisk.search.model.FileTypeFilter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;
import kotlin.collections.CollectionsKt;

public final class SpaceFileSearcher {

    private final Context context;
    /**
     * Lazy holder of the DAO, so the database is not touched until the first query.
     */
    private final Lazy dao$delegate;

    public SpaceFileSearcher(@NotNull Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        this.context = context;
        dao$delegate = LazyKt.lazy(DaoProvider.INSTANCE);
    }

    /**
     * Maps each row through NetDiskKt.toSpaceFile into a new list of the same order, sized from
     * the input; a null input gives null.
     */
    private final List<com.syvonix.finochat.model.space.SpaceFile> toModels(List<? extends com.syvonix.finochat.model.db.SpaceFile> dbResults) {
        if (dbResults == null) {
            return null;
        }
        Iterable<? extends com.syvonix.finochat.model.db.SpaceFile> source = dbResults;
        Collection results = (Collection) (new ArrayList(CollectionsKt.collectionSizeOrDefault(source, 10)));
        for (Object item : source) {
            com.syvonix.finochat.model.db.SpaceFile it = (com.syvonix.finochat.model.db.SpaceFile) item;
            results.add(NetDiskKt.toSpaceFile(it));
        }
        return (List) results;
    }

    /**
     * Every argument is optional and null means that filter is skipped, so with all arguments null
     * every stored file is returned, newest first.
     */
    private final List<com.syvonix.finochat.model.space.SpaceFile> queryFiles(String userId, String spaceType, List<String> types, List<String> tags, String searchKey) {
        WhereCondition userIdCondition = null;
        if (userId != null) {
            userIdCondition = SpaceFileDao.Properties.UserId.eq(userId);
        }
        WhereCondition spaceTypeCondition = null;
        if (spaceType != null) {
            spaceTypeCondition = SpaceFileDao.Properties.SpaceType.eq(spaceType);
        }
        WhereCondition typeCondition = null;
        if (types != null) {
            typeCondition = SpaceFileDao.Properties.Type.in(types);
        }
        WhereCondition titleCondition = null;
        // The key is wrapped for a substring LIKE: for example, "ab" becomes "%ab%" and matches
        // the title "lab notes".
        if (searchKey != null) {
                titleCondition = SpaceFileDao.Properties.Title.like("%" + searchKey + "%");
        }
        WhereCondition pinyinCondition = null;
        if (searchKey != null) {
                pinyinCondition = SpaceFileDao.Properties.Pinyin.like("%" + searchKey + "%");
        }
        WhereCondition initialCondition = null;
        if (searchKey != null) {
                initialCondition = SpaceFileDao.Properties.Initials.like("%" + searchKey + "%");
        }
        TagMatchFilter tagMatchFilter = new TagMatchFilter(tags);
        // Conditions added by separate where calls are ANDed by greenDAO, while the three
        // search-key conditions form one OR group, so a file needs a hit in title, pinyin or
        // initials plus every other filter that is set.
        QueryBuilder<com.syvonix.finochat.model.db.SpaceFile> builder = getDao().queryBuilder();
        if (userIdCondition != null)
            builder.where(userIdCondition, new WhereCondition[0]);
        if (spaceTypeCondition != null)
            builder.where(spaceTypeCondition, new WhereCondition[0]);
        if (typeCondition != null)
            builder.where(typeCondition, new WhereCondition[0]);
        if (searchKey != null)
            builder.whereOr(titleCondition, pinyinCondition, initialCondition);
        builder.orderDesc(SpaceFileDao.Properties.Timestamp);
        Iterable<SpaceFile> list = builder.list();
        Intrinsics.checkExpressionValueIsNotNull(list, "list()");
        // Tag matching happens in memory on rows that are already sorted, so the newest-first
        // order survives the filtering.
        List<SpaceFile> matched = new ArrayList<>();
        for (SpaceFile element : list) {
            SpaceFile it = element;
            if (tagMatchFilter.matchesTags(it)) {
                matched.add(element);
            }
        }
        List<com.syvonix.finochat.model.space.SpaceFile> files = toModels(matched);
        if (files == null) {
            files = new ArrayList<>();
        }
        return files;
    }

    /**
     * Delegates to the lazy holder: the first call creates the DAO via DaoProvider.INSTANCE and
     * later calls reuse it.
     */
    private final SpaceFileDao getDao() {
        Lazy lazy = this.dao$delegate;
        KProperty kProperty = $$delegatedProperties[0];
        return (SpaceFileDao) lazy.getValue();
    }

    @NotNull
    public final List<FileTypeFilter> getFileTypes() {
        // Labels are resolved from the context on each call, so they follow the current locale,
        // and the order of the six entries is fixed.
        return CollectionsKt.listOf(new FileTypeFilter("file", context.getString(R.string.file)),
                new FileTypeFilter("image_video", context.getString(R.string.fc_image_and_video)),
                new FileTypeFilter("url", context.getString(R.string.message_type_url)),
                new FileTypeFilter("audio", context.getString(R.string.message_type_audio)),
                new FileTypeFilter("text", context.getString(R.string.fc_text)),
                new FileTypeFilter("location", context.getString(R.string.finosdkcommon_location)));
    }

    @NotNull
    public final Single<List<com.syvonix.finochat.model.space.SpaceFile>> searchFilesAsync(@Nullable String userId,
                                                          @Nullable String spaceType,
                                                          @Nullable List<String> types,
                                                          @Nullable List<String> tags,
                                                          @Nullable String searchKey) {
        // The query runs when the Single is subscribed, not when this method is called, and each
        // new subscription runs it again with the captured arguments.
        Single single = Single.create(new SingleOnSubscribe() {

            @Override
            public final void subscribe(@NotNull SingleEmitter it) {
                Intrinsics.checkParameterIsNotNull(it, "it");
                // Single.create delivers any exception thrown by the query to the subscriber as an
                // error.
                it.onSuccess(SpaceFileSearcher.this.queryFiles(userId, spaceType, types, tags, searchKey));
            }
        });

        Intrinsics.checkExpressionValueIsNotNull(single, "Single.create<List<Space…}\n            }\n        }");
        // Threading is left to asyncIO, which is applied before the Single is returned.
        return ReactiveXKt.asyncIO(single);
    }

    @NotNull
    public final List<String> getPrivateTags() {
        // Only files whose space type equals "private" are read, with no user filter.
        Iterable<SpaceFile> list = getDao().queryBuilder().where(SpaceFileDao.Properties.SpaceType.eq("private"), new WhereCondition[0]).build().list();
        Intrinsics.checkExpressionValueIsNotNull(list, "dao.queryBuilder()\n     …ild()\n            .list()");
        Iterable<SpaceFile> files = list;
        Collection tagLists = new ArrayList();
        for (SpaceFile file : files) {
            List tags = file.getTags();
            // Files without a tag list are skipped rather than causing a failure.
            if (tags != null) {
                tagLists.add(tags);
            }
        }
        Iterable<List<String>> nonNullTagLists = (List) tagLists;
        Collection allTags = new ArrayList();
        Iterator iterator = nonNullTagLists.iterator();

        while (iterator.hasNext()) {
            Object element = iterator.next();
            List fileTags = (List) element;
            CollectionsKt.addAll(allTags, fileTags);
        }

        // Converting to a set removes duplicates while keeping first-seen order: for example,
        // files tagged [a,b] and [b,c] yield [a,b,c].
        return CollectionsKt.toList(CollectionsKt.toSet((List) allTags));
    }

    static final KProperty[] $$delegatedProperties = new KProperty[]{Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(SpaceFileSearcher.class), "dao", "getDao()Lcom/syvonix/finochat/model/db/SpaceFileDao;"))};
}
