package bike.school.com.xiaoan.entity;

/**
 * A short coupon entry (declared by the coupon menu, not filled yet).
 */
public class ConSimpleInfo {
}
