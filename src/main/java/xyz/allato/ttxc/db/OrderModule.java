/*
 * Plain mutable holder for one booking. It is filled field by field through its setters and read
 * back through its getters, and it does no checking, so every value is stored exactly as given.
 */
package xyz.allato.ttxc.db;

/**
 * One booking: the student's name and phone, the booked hour and the order-history row id.
 */
public class OrderModule {
    private String name;
    private String phone;
    private long orderTime;
    private long order_id;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public long getOrderTime() {
        return orderTime;
    }

    public void setOrderTime(long orderTime) {
        this.orderTime = orderTime;
    }

    public long getOrder_id() {
        return order_id;
    }

    public void setOrder_id(long order_id) {
        this.order_id = order_id;
    }
}
