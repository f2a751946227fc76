package com.evberen.base.data.model;

import java.io.Serializable;

/**
 * Licence keys of a stream. No key is read yet.
 */
public class LicenseKeys implements Serializable {

}
