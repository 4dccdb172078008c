/*
 * Selects the thumbnail kind passed through by the image-text row.
 */
package com.galneria.content

enum class ImageTextRowType { IMAGE, VIDEO }
