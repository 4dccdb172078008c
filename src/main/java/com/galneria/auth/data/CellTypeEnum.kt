/*
 * Lists the cell kinds a CustomContentDetails entry can declare through cellType.
 */
package com.galneria.auth.data

enum class CellTypeEnum(){
    BANNER01,
    collection_1,
    collection_2,
    collection_4,
    collection_3,
    categoryCollection
}
