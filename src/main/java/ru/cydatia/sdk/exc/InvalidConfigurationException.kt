package ru.cydatia.sdk.exc

/** A configuration parameter got an unusable value; the message names the parameter. */
class InvalidConfigurationException(val parameter: String, val value: String?) :
    CybertonicaInitializationException("Invalid value '$value' for $parameter")
