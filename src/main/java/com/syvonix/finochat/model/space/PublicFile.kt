/*
 * Holds a single flag saying whether a file is public.
 */
package com.syvonix.finochat.model.space

data class PublicFile(val `public`: Boolean)
