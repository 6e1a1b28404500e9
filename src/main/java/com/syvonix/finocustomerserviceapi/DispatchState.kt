package com.syvonix.finocustomerserviceapi

/** The states of a customer-service dispatch; callers compare their names with the stored dispatchState. */
enum class DispatchState {
    NONE, SELECTED, DISPATCHING, ACCEPTED, TIMEOUT
}
