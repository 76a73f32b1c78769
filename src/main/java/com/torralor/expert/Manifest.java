package com.torralor.expert;

public final class Manifest {
    public static final class permission {
        /**
         * Custom permission name, prefixed with the application package com.torralor.expert.
         */
        public static final java.lang.String JPUSH_MESSAGE="com.torralor.expert.permission.JPUSH_MESSAGE";
    }
}
