/*
 * A Gson TypeToken subclass that captures the full generic type List<ProductInfo>, so
 * deserialization keeps the element type.
 */
package com.syvonix.finochatmessage.chat.ui

import com.google.gson.reflect.TypeToken
import org.gallarel.androidsdk.rest.model.message.ProductInfo

class ProductInfoListToken internal constructor() : TypeToken<List<ProductInfo>>()
