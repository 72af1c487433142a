package com.ixdelin.mobile.module.common.models.db.curd;

public class QuerySupport {
}
