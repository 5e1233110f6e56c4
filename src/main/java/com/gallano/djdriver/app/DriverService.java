/*
 * Works on the DriverAppData passed to the constructor. Location start and checks go to its
 * location client, and a status change stores the position and status there before it starts the
 * broadcast service. Each call reaches the application through MainApp.appContext, so that must be
 * set before a method that uses it runs.
 */
package com.gallano.djdriver.app;

import com.gallano.djdriver.entity.ApiParams;
import com.gallano.djdriver.entity.DriverGeo;
import com.gartetia.taxi.core.CoreData;
import com.gartetia.taxi.core.CoreLayer;
import com.gartetia.taxi.core.CoreMsgListener;

/**
 * The older screens' driver service (appState.driverService), with the members TabStatus uses: the
 * location client, the driver's status change and the partner-config request (reply 424).
 */
public class DriverService {
    private final DriverAppData state;

    public DriverService(DriverAppData state) {
        this.state = state;
    }

    private MainApp app() {
        return (MainApp) MainApp.appContext;
    }

    public boolean isStarted() {
        return state.locationClient.isStarted();
    }

    public void start() {
        state.locationClient.startLocation();
    }

    /**
     * Asks for a new fix; the position reaches the screens the way every fix does.
     */
    public void requestLocation() {
        state.restartLocation();
    }

    /**
     * Keeps the new status and has BroadcastListenerService report it (partner_status) with the
     * driver's position; the service answers driver_status_update_action or driver_status_update_fail.
     */
    public void requestOrderUpdate(DriverGeo geo, String status) {
        // The position and status are stored first, and only then is the broadcast service
        // started.
        state.setDriverGeo(app(), geo);
        state.setDriverStatus(app(), "DriverService", status);
        ApiParams.startBroadcastService(app());
    }

    /**
     * partner_config: the listener gets the reply (event 424, a CEDJDataBox with mPartnerConfig).
     * The request runs on the calling thread.
     */
    public void requestPriceBox(CoreMsgListener listener) {
        // The request carries the partner token and the promotion version of the stored partner
        // config, so the partner and its config must both be set.
        CoreLayer.getInstance().doDJPartnerConfig(listener, new CoreData(app().appConfig),
                ApiParams.buildPromotionParams(state.partner.mToken, state.getPartnerConfig().mPromotionVersion));
    }
}
