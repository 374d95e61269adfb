package se.bratato.mvvm.model.dsd

import se.bratato.mvvm.model.Categories

/**
 * Response of GET /home?doorstep=true: the categories shown on the doorstep-delivery page.
 */
data class DsdCategories(val categories: Categories?)
