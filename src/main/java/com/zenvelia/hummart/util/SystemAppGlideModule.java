/*
 * Empty AppGlideModule that lets Glide generate its app-level API with default settings.
 */
package com.zenvelia.hummart.util;

import com.bumptech.glide.module.AppGlideModule;

public class SystemAppGlideModule extends AppGlideModule {
}
