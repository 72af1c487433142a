/*
 * Wraps a favorites response: a total count plus a ResultList that Gson fills from an object whose
 * keys "0", "1", "3" and "4" each hold a list. The outer getters reach through to ResultList and
 * return null when the results object is absent. Callers must therefore check both the wrapper
 * result and the list itself for null.
 */
package com.ixdelin.mobile.module.common.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FavorList {
    @SerializedName("count")
    private int count;
    @SerializedName("results")
    private ResultList resultList;

    public ResultList getResultList() {
        return resultList;
    }

    public void setResultList(ResultList resultList) {
        this.resultList = resultList;
    }

    /**
     * 获取收藏的商品
     */
    public List<FavorProduct> getFavorProduct() {
        if (resultList != null) {
            return resultList.getProduceResults();
        } else {
            return null;
        }
    }

    /**
     * 获取收藏的预约
     */
    public List<FavorReserve> getFavorReserve() {
        // Reads the list under key "0" and has the same null behaviour as getFavorProduct.
        if (resultList != null) {
            return resultList.getReserveResults();
        } else {
            return null;
        }
    }

    /**
     * Reads the list under key "3". The key "4" list has no shortcut here and is reached only
     * through getResultList.
     */
    public List<FavorReserve> getBBCFavorReserve() {
        if (resultList != null) {
            return resultList.getReserveBBCResults();
        } else {
            return null;
        }
    }


    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public String toString() {
        // resultList is printed with Object's default toString, because ResultList does not
        // override it.
        return "FavorList{" +
                "count=" + count +
                ", resultList=" + resultList +
                '}';
    }

    /**
     * A non-static inner class, so every instance is tied to an enclosing FavorList. Keys absent
     * from the JSON leave their list null.
     */
    public class ResultList {
        @SerializedName("0")
        List<FavorReserve> reserveResults;//预约
        @SerializedName("1")
        List<FavorProduct> produceResults;//商品
        @SerializedName("3")
        List<FavorReserve> reserveBBCResults;//BBC预约
        @SerializedName("4")
        List<FavorProduct> produceBBCResults;//BBC商品

        public List<FavorProduct> getProduceResults() {
            return produceResults;
        }

        public void setProduceResults(List<FavorProduct> produceResults) {
            this.produceResults = produceResults;
        }

        public List<FavorReserve> getReserveResults() {
            return reserveResults;
        }

        public void setReserveResults(List<FavorReserve> reserveResults) {
            this.reserveResults = reserveResults;
        }

        public List<FavorProduct> getProduceBBCResults() {
            return produceBBCResults;
        }

        public void setProduceBBCResults(List<FavorProduct> produceBBCResults) {
            this.produceBBCResults = produceBBCResults;
        }

        public List<FavorReserve> getReserveBBCResults() {
            return reserveBBCResults;
        }

        public void setReserveBBCResults(List<FavorReserve> reserveBBCResults) {
            this.reserveBBCResults = reserveBBCResults;
        }
    }
}
