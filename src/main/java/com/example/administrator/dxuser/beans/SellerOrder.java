/*
 * Plain data holders: SellerOrder carries one order's fields, and Order carries the fields of its
 * item row. Each setter stores its value unchanged and each getter returns it as stored. Nearly
 * every value, status codes and prices included, is kept as text, so a reader must parse any
 * number itself. Nothing checks input, so null and empty strings are accepted alike.
 */
package com.example.administrator.dxuser.beans;

/**
 * One order of the list (a group); its item is the nested Order (the group's child row).
 */
public class SellerOrder {
    private String id;
    private String gid;
    private String co_add_time;
    /**
     * These two status strings sit beside order_status_string. Nothing here derives one from
     * another, so setting one leaves the others as they were.
     */
    private String co_order_status;
    private String cop_order_status;
    private String order_status_string;
    /**
     * Stays null if never set. The AppHost fixture sends co_cons_address and cas_return_expno as
     * empty strings, so readers should allow for both null and "".
     */
    private String co_cons_address;
    private String cas_return_expno;
    private String co_send_expno;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public String getCo_add_time() {
        return co_add_time;
    }

    public void setCo_add_time(String co_add_time) {
        this.co_add_time = co_add_time;
    }

    public String getCo_order_status() {
        return co_order_status;
    }

    public void setCo_order_status(String co_order_status) {
        this.co_order_status = co_order_status;
    }

    public String getCop_order_status() {
        return cop_order_status;
    }

    public void setCop_order_status(String cop_order_status) {
        this.cop_order_status = cop_order_status;
    }

    public String getOrder_status_string() {
        return order_status_string;
    }

    public void setOrder_status_string(String order_status_string) {
        this.order_status_string = order_status_string;
    }

    public String getCo_cons_address() {
        return co_cons_address;
    }

    public void setCo_cons_address(String co_cons_address) {
        this.co_cons_address = co_cons_address;
    }

    public String getCas_return_expno() {
        return cas_return_expno;
    }

    public void setCas_return_expno(String cas_return_expno) {
        this.cas_return_expno = cas_return_expno;
    }

    public String getCo_send_expno() {
        return co_send_expno;
    }

    public void setCo_send_expno(String co_send_expno) {
        this.co_send_expno = co_send_expno;
    }

    /**
     * The order's item.
     */
    public static class Order {
        /**
         * Held apart from the outer SellerOrder's gid; nothing here keeps the two equal.
         */
        private String co_gid;
        private String goods_image;
        private String co_order_no;
        private String c_goods_no;
        private String c_goods_name;
        /**
         * Prices stay text, such as "12.50" and "25.00" in the test fixture. Nothing is rounded
         * here, and any sum must parse them first.
         */
        private String co_point_price;
        private String co_total_price;
        /**
         * Reads 0 when never set, which is neither of the codes the getter lists (1 or 2). The
         * test fixture sends 0.
         */
        private int co_evaluate;
        /**
         * Also 0 when never set. For example, 125 means 2 minutes 5 seconds left.
         */
        private int auto_cancel_time;

        public String getCo_gid() {
            return co_gid;
        }

        public void setCo_gid(String co_gid) {
            this.co_gid = co_gid;
        }

        public String getGoods_image() {
            return goods_image;
        }

        public void setGoods_image(String goods_image) {
            this.goods_image = goods_image;
        }

        public void setCo_order_no(String co_order_no) {
            this.co_order_no = co_order_no;
        }

        public String getC_goods_no() {
            return c_goods_no;
        }

        public void setC_goods_no(String c_goods_no) {
            this.c_goods_no = c_goods_no;
        }

        public String getC_goods_name() {
            return c_goods_name;
        }

        public void setC_goods_name(String c_goods_name) {
            this.c_goods_name = c_goods_name;
        }

        public String getCo_point_price() {
            return co_point_price;
        }

        public void setCo_point_price(String co_point_price) {
            this.co_point_price = co_point_price;
        }

        public String getCo_total_price() {
            return co_total_price;
        }

        public void setCo_total_price(String co_total_price) {
            this.co_total_price = co_total_price;
        }

        /**
         * 1: to evaluate, 2: evaluated.
         */
        public int getCo_evaluate() {
            return co_evaluate;
        }

        public void setCo_evaluate(int co_evaluate) {
            this.co_evaluate = co_evaluate;
        }

        /**
         * Seconds left before an unpaid order lapses.
         */
        public int getAuto_cancel_time() {
            return auto_cancel_time;
        }

        public void setAuto_cancel_time(int auto_cancel_time) {
            this.auto_cancel_time = auto_cancel_time;
        }
    }
}
