/*
 * Declares an empty FileProvider subclass that gives the SDK a provider class of its own.
 */
package com.tencent.mobileyybad.comm.fileprovider

import androidx.core.content.FileProvider

class YYBAdFileProvider : FileProvider()
