/*
 * Hands out one shared instance each of the user avatar, room avatar and chat image loaders. The
 * instances are created when the class is first used, and every accessor call returns that same
 * object.
 */
package com.syvonix.finochat.repository.image.loader;

import com.syvonix.finochat.repository.image.loader.implement.ChatImagesLoader;
import com.syvonix.finochat.repository.image.loader.implement.RoomAvatarLoader;
import com.syvonix.finochat.repository.image.loader.implement.UserAvatarLoader;
import com.syvonix.finochat.repository.image.loader.interfaces.IChatImagesLoader;
import com.syvonix.finochat.repository.image.loader.interfaces.IRoomAvatarLoader;
import com.syvonix.finochat.repository.image.loader.interfaces.IUserAvatarLoader;

public class ImageLoaders {
    /**
     * Fields are typed by interface, so callers depend only on the loader contracts, not on these
     * implementations.
     */
    private static IUserAvatarLoader userAvatarLoader = new UserAvatarLoader();
    private static IRoomAvatarLoader roomAvatarLoader = new RoomAvatarLoader();
    private static IChatImagesLoader chatMsgLoader = new ChatImagesLoader();

    public static IChatImagesLoader chatMsgLoader() {
        return chatMsgLoader;
    }

    public static IRoomAvatarLoader roomAvatarLoader() {
        return roomAvatarLoader;
    }

    public static IUserAvatarLoader userAvatarLoader() {
        return userAvatarLoader;
    }
}
