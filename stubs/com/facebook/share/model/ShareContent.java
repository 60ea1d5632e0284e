// Stands in for the Facebook SDK (facebook-common): com.facebook.share.model.ShareContent, base of the shared contents.
package com.facebook.share.model;

public abstract class ShareContent {
}
