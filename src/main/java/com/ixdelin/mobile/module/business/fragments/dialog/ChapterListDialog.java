package com.ixdelin.mobile.module.business.fragments.dialog;

public class ChapterListDialog {
}
