package app.billing

/** The subscription state: LOADING until Play Billing answers, then SUBSCRIBED or NOT_SUBSCRIBED. */
enum class SubscriptionState { LOADING, SUBSCRIBED, NOT_SUBSCRIBED }
