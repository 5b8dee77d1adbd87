package com.cydelor.service.country;

/**
 * The country service's answer {code, message, countryCode}: the push module's response under
 * this package's name.
 */
public class CountryResponse extends com.cydelor.common.push.network.CountryResponse {
}
