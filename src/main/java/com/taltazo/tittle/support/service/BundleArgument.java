/*
 * Holds the string keys used to put and read Bundle or Intent extras, and int codes for service
 * and setup actions.
 */
package com.taltazo.tittle.support.service;

public interface BundleArgument {

    String TIMER_ACTION = "timer.action";
    String PREVIEW_PAINT_ANIMATION = "paint.preview.animation.obj";
    String PREVIEW_PAUSE_FRAME_POS = "paint.preview.pause.frame.pos";
    String TIMER_ACTION_ANIMATION_ID = "timer.action.animation.id";
    String TIMER_ACTION_ANIMATION_GROUP_ID = "timer.action.animation.group.id";
    String TUTORIAL_IMAGE_RES = "tutorial.image.res.id";

    interface Firmware {
        String BYTES = "firmware.bytes";
    }

    interface Service {
        String ACTION = "ServiceAction";

        interface Action {
            int CHECK_FIRMWARE = 1;
        }
    }

    interface StandardConfig {
        String TITLE = "standard.config.guide.title";
        String DEVICE = "standard.config.device";
        String TITTLE_AP_STATUS = "tittle.ap.not.found";

        String OBJ = "standardConfigConnection";

        /**
         * START, STOP and ON_DEVICE_RECEIVED are the codes 1 to 3, while
         * Service.Action.CHECK_FIRMWARE also uses 1, so each set of codes is read in its own
         * context.
         */
        interface Action {
            int START = 1;
            int STOP = 2;

            int ON_DEVICE_RECEIVED = 3;
        }
    }
}
