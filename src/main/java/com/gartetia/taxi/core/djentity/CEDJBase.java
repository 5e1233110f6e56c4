/*
 * Abstract base that gives the entities a common parse method, serialization and copying via
 * clone, plus the two enums that server strings are mapped onto.
 */
package com.gartetia.taxi.core.djentity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Base of the designated-driver entities: each fills its fields from one JSON object of a server
 * reply, and is kept in Serializable boxes and copied with clone().
 */
public abstract class CEDJBase implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    /**
     * Kind of order, from the reply's "type" (CEDJOrder): "rdrunk", "business", "training",
     * "long", "baoche", "zhisong", "parking", "pickup", "paotui", "djc"; anything else is Drunk.
     * The ordinal travels in intents as "order_type".
     */
    public enum OrderType {
        /**
         * Since ordinals are passed between screens, adding or reordering constants changes what
         * stored or sent values mean; new kinds belong at the end.
         */
        Drunk, RDrunk, Business, Training, Long, Baoche, ZhiSong, Parking, Pickup, Paotui, Daijianche
    }

    /**
     * Kind of pushed message (OrderInfo): "weixin_dj_order", "push_dj_order", "push_report",
     * "push_gift".
     */
    public enum PushOrderType {
        WEIXIN_ORDER, PUSH_ORDER, PUSH_REPORT, PUSH_GIFT
    }

    public abstract void initWithJson(JSONObject json) throws Exception;

    /**
     * Shallow copy: lists and other objects are shared with the original.
     */
    @Override
    public Object clone() {
        Object o = null;
        try {
            // The class implements Cloneable, so Object.clone does not throw here and returns a
            // copy of the runtime subclass, which callers cast back.
            o = super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return o;
    }
}
