/*
 * Turns a network SpaceFile into a database row, merging in what is stored for the same resource
 * ID. A stored row keeps its space type and, when positive, its timestamp. The remaining fields
 * come from the network file. The converter adds the current user ID, the view model's roomId, and
 * a display title with its spelling and spelling prefix.
 */
package com.syvonix.finochat.netdisk.rooms;

import com.syvonix.finochat.components.text.CharacterParser;
import com.syvonix.finochat.model.db.SpaceFile;
import com.syvonix.finochat.model.db.SpaceFileDao;
import com.syvonix.finochat.repository.matrix.MessageExtKt;
import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceFactory;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.rest.model.message.Message;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

final class SpaceFileConverter extends Lambda<SpaceFile> implements Function2<com.syvonix.finochat.model.space.SpaceFile, String, SpaceFile> {
    final FileViewModel viewModel;

    @Override
    @NotNull
    public final SpaceFile invoke(@NotNull com.syvonix.finochat.model.space.SpaceFile spaceFile, @NotNull String spaceType) {
        String displayTitle;
        Message message = spaceFile.getMessage();
        // A missing message or title gives an empty title, which also feeds both spelling calls.
        if (message == null || (displayTitle = MessageExtKt.getDisplayTitle(message)) == null) {
            displayTitle = "";
        }
        // The netdisk ID is matched against ResourceID, the column the row stores it in.
        SpaceFile unique = FileViewModel.daoFor(this.viewModel).queryBuilder().where(SpaceFileDao.Properties.ResourceID.eq(spaceFile.getNetdiskID())).unique();
        // Example: a file stored as private that arrives in a room listing keeps private.
        String resolvedSpaceType = unique != null ? unique.getSpaceType() : spaceType;
        // A locally stored positive timestamp wins over the remote one
        Long storedTimestamp = unique != null ? unique.getTimestamp() : null;
        // Example: a stored 1000 keeps 1000, while a stored null or 0 falls to the remote
        // timestamp.
        if (storedTimestamp == null) {
            storedTimestamp = -1L;
        }
        long longValue = storedTimestamp.longValue();
        Long timestamp;
        if (longValue > 0) {
            timestamp = unique != null ? unique.getTimestamp() : null;
        } else {
            timestamp = Long.valueOf(spaceFile.getTimestamp());
        }
        String netdiskID = spaceFile.getNetdiskID();
        long index = spaceFile.getIndex();
        String operator = spaceFile.getOperator();
        String type = spaceFile.getType();
        String content = spaceFile.getContent();
        String owner = spaceFile.getOwner();
        String from = spaceFile.getFrom();
        Boolean isPublic = spaceFile.getPublic();
        Boolean traceable = spaceFile.getTraceable();
        ISessionManager sessionManager = ServiceFactory.getInstance().getSessionManager();
        MXSession currentSession = sessionManager.getCurrentSession();
        // With no current session the user ID is null.
        String myUserId = currentSession != null ? currentSession.getMyUserId() : null;
        // Taken for every space type, so private and public rows also record whatever room the
        // view model holds.
        String roomId = this.viewModel.getRoomId();
        String spelling = CharacterParser.getInstance().getSpelling(displayTitle);
        String spellingPrefix = CharacterParser.getInstance().getSpellingPrefix(displayTitle);
        return new SpaceFile(netdiskID, index, operator, type, content, owner, from, isPublic, traceable, timestamp, resolvedSpaceType, myUserId, roomId, displayTitle, spelling, spellingPrefix, spaceFile.getTag(), spaceFile.getSecurityWall());
    }

    SpaceFileConverter(FileViewModel fileViewModel) {
        super(2);
        this.viewModel = fileViewModel;
    }
}
