package com.syvonix.finocustomerservice.model

/**
 * The product increase card's data: the staff name, a date and the image to show.
 */
data class ProductIncreaseTemplate(val name: String?, val date: String?, val imageUrl: String?)
