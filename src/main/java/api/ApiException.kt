package api

/** A failed request to the site, with the message to show. */
class ApiException(message: String) : Exception(message)
