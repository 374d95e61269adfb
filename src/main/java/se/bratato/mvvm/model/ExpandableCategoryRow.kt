/*
 * Wraps a Category2 with optional nested child rows, forming a tree; only isExpanded can change.
 */
package se.bratato.mvvm.model

import category.Category2

data class ExpandableCategoryRow(
    val category: Category2,
    val children: List<ExpandableCategoryRow>? = null,// expandable
    val isParent: Boolean = false,
    var isExpanded: Boolean = false
)
