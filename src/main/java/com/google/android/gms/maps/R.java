package com.google.android.gms.maps;

public final class R {

    public static final class attr {
        public static final int ambientEnabled = 2130968622;
        public static final int cameraBearing = 2130968700;
        public static final int cameraMaxZoomPreference = 2130968701;
        public static final int cameraMinZoomPreference = 2130968702;
        public static final int cameraTargetLat = 2130968703;
        public static final int cameraTargetLng = 2130968704;
        public static final int cameraTilt = 2130968705;
        public static final int cameraZoom = 2130968706;
        public static final int latLngBoundsNorthEastLatitude = 2130969063;
        public static final int latLngBoundsNorthEastLongitude = 2130969064;
        public static final int latLngBoundsSouthWestLatitude = 2130969065;
        public static final int latLngBoundsSouthWestLongitude = 2130969066;
        public static final int liteMode = 2130969154;
        public static final int mapType = 2130969173;
        public static final int uiCompass = 2130969565;
        public static final int uiMapToolbar = 2130969566;
        public static final int uiRotateGestures = 2130969567;
        public static final int uiScrollGestures = 2130969568;
        public static final int uiScrollGesturesDuringRotateOrZoom = 2130969569;
        public static final int uiTiltGestures = 2130969570;
        public static final int uiZoomControls = 2130969571;
        public static final int uiZoomGestures = 2130969572;
        public static final int useViewLifecycle = 2130969576;
        public static final int zOrderOnTop = 2130969601;

        private attr() {
        }
    }

    public static final class id {
        public static final int hybrid = 2131362621;
        public static final int none = 2131362842;
        public static final int normal = 2131362844;
        public static final int satellite = 2131362950;
        public static final int terrain = 2131363095;

        private id() {
        }
    }

    public static final class styleable {
        public static final int MapAttrs_ambientEnabled;
        public static final int MapAttrs_cameraBearing;
        public static final int MapAttrs_cameraMaxZoomPreference;
        public static final int MapAttrs_cameraMinZoomPreference;
        public static final int MapAttrs_cameraTargetLat;
        public static final int MapAttrs_cameraTargetLng;
        public static final int MapAttrs_cameraTilt;
        public static final int MapAttrs_cameraZoom;
        public static final int MapAttrs_latLngBoundsNorthEastLatitude;
        public static final int MapAttrs_latLngBoundsNorthEastLongitude;
        public static final int MapAttrs_latLngBoundsSouthWestLatitude;
        public static final int MapAttrs_latLngBoundsSouthWestLongitude;
        public static final int MapAttrs_liteMode;
        public static final int MapAttrs_mapType;
        public static final int MapAttrs_uiCompass;
        public static final int MapAttrs_uiMapToolbar;
        public static final int MapAttrs_uiRotateGestures;
        public static final int MapAttrs_uiScrollGestures;
        public static final int MapAttrs_uiScrollGesturesDuringRotateOrZoom;
        public static final int MapAttrs_uiTiltGestures;
        public static final int MapAttrs_uiZoomControls;
        public static final int MapAttrs_uiZoomGestures;
        public static final int MapAttrs_useViewLifecycle;
        public static final int MapAttrs_zOrderOnTop;
        public static final int[] MapAttrs;

        static {
            MapAttrs_ambientEnabled = 0;
            MapAttrs_cameraBearing = 1;
            MapAttrs_cameraMaxZoomPreference = 2;
            MapAttrs_cameraMinZoomPreference = 3;
            MapAttrs_cameraTargetLat = 4;
            MapAttrs_cameraTargetLng = 5;
            MapAttrs_cameraTilt = 6;
            MapAttrs_cameraZoom = 7;
            MapAttrs_latLngBoundsNorthEastLatitude = 8;
            MapAttrs_latLngBoundsNorthEastLongitude = 9;
            MapAttrs_latLngBoundsSouthWestLatitude = 10;
            MapAttrs_latLngBoundsSouthWestLongitude = 11;
            MapAttrs_liteMode = 12;
            MapAttrs_mapType = 13;
            MapAttrs_uiCompass = 14;
            MapAttrs_uiMapToolbar = 15;
            MapAttrs_uiRotateGestures = 16;
            MapAttrs_uiScrollGestures = 17;
            MapAttrs_uiScrollGesturesDuringRotateOrZoom = 18;
            MapAttrs_uiTiltGestures = 19;
            MapAttrs_uiZoomControls = 20;
            MapAttrs_uiZoomGestures = 21;
            MapAttrs_useViewLifecycle = 22;
            MapAttrs_zOrderOnTop = 23;
            MapAttrs = new int[]{2130968622, 2130968700, 2130968701, 2130968702, 2130968703, 2130968704, 2130968705,
                    2130968706, 2130969063, 2130969064, 2130969065, 2130969066, 2130969154, 2130969173, 2130969565,
                    2130969566, 2130969567, 2130969568, 2130969569, 2130969570, 2130969571, 2130969572, 2130969576,
                    2130969601};
        }

        private styleable() {
        }
    }

    private R() {
    }
}
