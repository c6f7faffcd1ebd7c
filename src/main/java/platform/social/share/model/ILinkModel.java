package platform.social.share.model;

import android.app.Application;
import android.content.Context;

import platform.nanoinject.NanoInject;

/**
 * Something that can be shared as a link, shaped for each platform. getContext() gives the
 * application, for the strings the shapes are made of.
 */
public interface ILinkModel {
    QQLink toQQ();

    MomentsLink toMoments();

    WeiboLink toWeibo();

    default Context getContext() {
        return NanoInject.instance().get(Application.class);
    }
}
