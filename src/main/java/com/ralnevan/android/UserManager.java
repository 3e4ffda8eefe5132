/*
 * One static User shared across the process; the game writes its id, other code reads it, and
 * volatile makes a new id visible across threads.
 */
package com.ralnevan.android;

/**
 * Holds the current user. Its id is null until the game sets it.
 */
public final class UserManager {
    private static final User currentUser = new User();

    public static User getCurrentUser() {
        return currentUser;
    }

    public static final class User {
        private volatile String userId;

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }
    }
}
