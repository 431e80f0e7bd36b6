package com.zendetor.auth.data.event

/**
 * Posted on the default EventBus when the account page reports that the payment password was set
 * or changed, so an open sign sheet re-reads the user's security account.
 */
class PaymentPwdChangedEvent
