package com.evvalio.byod.portal.modellib.rong;

import io.rong.imkit.DefaultExtensionModule;

/**
 * The portal's extension module of the chat input, registered in place of the kit's default one;
 * it keeps the default module's behaviour.
 */
public class PortalExtensionModule extends DefaultExtensionModule {
}
