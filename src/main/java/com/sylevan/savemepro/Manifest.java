package com.sylevan.savemepro;

public final class Manifest {
    public static final class permission {
        /**
         * Permission name is namespaced by the app package com.sylevan.savemepro.
         */
        public static final String MAPS_RECEIVE="com.sylevan.savemepro.permission.MAPS_RECEIVE";
    }
}
