/*
 * Empty event type; its Lombok builder creates instances that carry no fields.
 */
package com.brisavan.todoreminderpro.events;

import lombok.Builder;

@Builder
public class UpdateListEvent {
}
