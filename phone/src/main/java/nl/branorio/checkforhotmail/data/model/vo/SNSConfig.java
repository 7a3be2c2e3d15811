/*
 * Builds its three fields from one Base64 constant. The decoded text is split on spaces, and
 * pieces 0, 1 and 2 become key, secret and arn; fewer pieces would throw.
 */
package nl.branorio.checkforhotmail.data.model.vo;

import android.util.Base64;

public class SNSConfig {

  public String arn;
  public String key;
  public String secret;

  public SNSConfig() {
    String configs = new String(Base64.decode(
        "QUtJQUlWM0pNRDJZVjNZTTRNS0EgN3FFUnY0aDdaZzFGSFNLSm4rVVNTaHhXV01TSGtuRDkvaVFna0p1MyBhcm46YXdzOnNuczp1cy1lYXN0LTE6MTYyNzQ4MzI1MDMwOmFwcC9HQ00vY2hlY2ttYWlsYXBw",
        0));
    String[] finalConfigs = configs.split(" ");
    this.key = finalConfigs[0];
    this.secret = finalConfigs[1];
    this.arn = finalConfigs[2];
  }
}
