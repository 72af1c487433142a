package com.maxleap.social;

/* Stand-in for the MaxLeap social SDK (com.maxleap.social, "Hermes": third-party sign-in and sharing): a plain stand-in; nothing signs in or shares here. */
public interface EventListener {
    void onSuccess();

    void onError(HermsException e);

    void onCancel();
}
