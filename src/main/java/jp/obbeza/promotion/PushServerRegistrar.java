package jp.obbeza.promotion;

import android.content.Context;

import jp.obbeza.common.play.gcm.GcmRegistrar;
import jp.obbeza.promotion.api.Devices;

class PushServerRegistrar extends GcmRegistrar {
    private final String packageName;
    private final String authority;
    private final String uuid;

    public PushServerRegistrar(Context context, String authority) {
        packageName = context.getPackageName();
        this.authority = authority;
        uuid = new PromotionSettings(context).getUuid();
    }

    @Override
    protected void sendRegistrationIdToBackend(String registrationId) throws Exception {
        Devices devices = new Devices(authority, packageName, uuid, registrationId);
        devices.post();
    }
}
