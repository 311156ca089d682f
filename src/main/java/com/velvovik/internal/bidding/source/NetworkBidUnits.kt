package com.velvovik.internal.bidding.source

// The networks that answer OpenRTB bid requests themselves, by network id, share one bid unit.

internal typealias Network1BidUnit = DirectBidSource
internal typealias Network2BidUnit = DirectBidSource
internal typealias Network3BidUnit = DirectBidSource
internal typealias Network8BidUnit = DirectBidSource
internal typealias Network10BidUnit = DirectBidSource
internal typealias Network15BidUnit = DirectBidSource
internal typealias Network24BidUnit = DirectBidSource
internal typealias Network25BidUnit = DirectBidSource
internal typealias Network27BidUnit = DirectBidSource
