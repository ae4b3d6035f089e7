/*
 * Referral node stored per user: id, creation time in milliseconds, referral count.
 */
package com.brisavan.todoreminderpro.model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class Referral {
    String userId;
    long createdTimestamp;
    int totalReferrals;
}
